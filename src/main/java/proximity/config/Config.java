/*
 * Keeps the program's settings as mutable public static fields. Other classes read them directly,
 * and the config editor overwrites them on save, so a new value only takes effect where it is read
 * afterwards.
 */
package proximity.config;

public class Config {

    public static String hostAddress = "0.0.0.0";
    public static String mcastAddress = "224.0.100.1";
    public static int mcastPort = 10000;
    public static int tcpPort = 10000;
    public static int tcpChatPort = 10001;

    public static int helloFrequency = 2000;
    public static int helloMaxFrequency = 32000;
    public static int helloMaxLoad = 50;
    public static int helloScheduleSize = 4;

    public static int genericLookupFrequency = 2000;
    public static int genericLookupMaxLoad = 50;

    public static int getKeyDelay = 2000;
    public static int getKeyResponseDelay = 2000;

    public static int getProfileDelay = 2000;
    public static int getProfileResponseDelay = 2000;

    /**
     * UpdateStatusEvent passes this as its Event offset, so it is milliseconds added to the
     * current time.
     */
    public static int guiUserListDelay = 1000; // delay between the user list gui update

    public static int datagramStatisticsTimespan = 6000;

    public static boolean defaultKeepUptodate = true;
    public static int keepUptodateTtl = 3600000; // 1h
    
    
    public static boolean online = true;
}
