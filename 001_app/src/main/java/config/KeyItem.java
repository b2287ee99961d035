package config;

public class KeyItem {
    public String name;
    public String value;
    public boolean vip;
}
