/*
 * Empty final class that declares no fields or methods.
 */
package jp.co.telladex.littleredindanger;

public final class ResourceStub
{
 
}
