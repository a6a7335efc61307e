package jp.co.telladex.littleredindanger;

/**
 * Callbacks for the option panel links, called from the click listeners.
 */
public interface OptionListener
{
    void onBackToMain();

    void onHelp();

    void onExit();
}
