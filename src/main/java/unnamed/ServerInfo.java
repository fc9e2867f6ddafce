package unnamed;

/**
 * Where the ringtone catalog lives: ApiUrlBuilder's base URL is hostPrefix + "ringtone." +
 * hostSuffix. Both are settings (system properties mp3.host.prefix and mp3.host.suffix); the
 * defaults give http://ringtone.catalog.test:8765, the catalog stand-in on this machine once
 * jdk.net.hosts.file maps that name to 127.0.0.1 (stubs/catalog/hosts).
 */
public class ServerInfo {
    public static final String hostPrefix = System.getProperty("mp3.host.prefix", "http://");
    public static final String hostSuffix = System.getProperty("mp3.host.suffix", "catalog.test:8765");
}
