// Stand-in for the rating prompt's listener: told which button the user chose.
package config;

public interface OnEventListener {
    void onEvent(int status);
}
