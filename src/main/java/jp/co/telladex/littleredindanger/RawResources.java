/*
 * Holds int constants for raw resources: a dg entry with four suffixed variants, a version entry
 * and thirteen sound effects.
 */
package jp.co.telladex.littleredindanger;

public final class RawResources
{
    /**
     * The values form one consecutive block. The se entries follow dg_zh, and version comes after
     * se13.
     */
    public final static int dg = 2130968576;
    
    public final static int dg_en = 2130968577;
    
    public final static int dg_ja = 2130968578;
    
    public final static int dg_ko = 2130968579;
    
    public final static int dg_zh = 2130968580;

    public final static int version = 2130968594;
    
    /* Sound effects */
    public final static int se01 = 2130968581;

    public final static int se02 = 2130968582;

    public final static int se03 = 2130968583;

    public final static int se04 = 2130968584;

    public final static int se05 = 2130968585;

    public final static int se06 = 2130968586;

    public final static int se07 = 2130968587;

    public final static int se08 = 2130968588;

    public final static int se09 = 2130968589;

    public final static int se10 = 2130968590;

    public final static int se11 = 2130968591;

    public final static int se12 = 2130968592;

    public final static int se13 = 2130968593;
}
