/*
 * Holds the settings Recognizer2 reads for each session and passes to the uploader, plus the
 * server endpoint. Each constructor call stores itself in a static, so getInstance returns the
 * most recently created config. The host name becomes an address only in resolveHost; until that
 * succeeds getHostAddress and getPort return the defaults, and setServer clears the resolved flag
 * so the next resolveHost looks up the new name.
 */
package cn.gardario.asr;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class RecognizerConfig {
    public static final int SAMPLE_RATE_16K = 16000;
    public static final int SAMPLE_RATE_8K = 8000;
    
    public static RecognizerConfig getInstance() {
        return instance;
    }
    
    public static String DOMAIN_GENERAL = "general";
    public static String DOMAIN_POI = "poi";

    /**
     * Null until the first RecognizerConfig is constructed.
     */
    private static RecognizerConfig instance;

    private static final short DEFAULT_PORT = 9418;
    private static final String DEFAULT_HOST_IP = "203.0.113.35";

    public final String servicePath = "/USCService/WebApi";

    /**
     * VAD defaults to true.
     */
    public boolean vadEnabled = true;
    
    public boolean punctuationEnabled = true;
    
    int vadHeadMs = RecognizerBase.defaultVadHeadMs;
    
    int vadTailMs = RecognizerBase.defaultVadTailMs;

    int sampleRate = RecognizerConfig.SAMPLE_RATE_16K;

    // whether the host address has been resolved
    private boolean hostResolved = false;
    private String hostName = "speech-api.example";
    private String hostAddress = DEFAULT_HOST_IP;
    private short port = DEFAULT_PORT;

    public boolean enabled = true;

    /**
     * Audio format.
     */
    int audioFormat = 0;
    
    String userParam = "";

    int maxRetry = 8;

    int priority = 1;

    int timeoutMs = 3000;

    int qualityLevel = 20;
    
    public String domain = DOMAIN_GENERAL;
    
    public RecognizerConfig() {
        instance = this;
    }

    /**
     * Example: setSampleRate(44100) leaves the rate at 16000.
     */
    public void setSampleRate(final int rate) {
        switch (rate) {
        case SAMPLE_RATE_8K:
        case SAMPLE_RATE_16K:
            sampleRate = rate;
            break;
        default:
            break;
        }
    }
    
    public void setServer(String server, short port) {
        this.hostName = server;
        this.port = port;
        resetHost();
    }
    
    /**
     * Accepts four names after trimming and lower-casing; null or empty returns false and keeps
     * the old domain.
     */
    boolean setDomain(String domain) {
        if (domain == null || domain.length() == 0) {
            return false;
        }
        domain = domain.toLowerCase().trim();
        if (!"general".equals(domain) && !"poi".equals(domain)
                && !"song".equals(domain)
                && !"movietv".equals(domain)) {
            return false;
        }
        this.domain = domain;
        return true;
    }

    String getHostAddress() {
        return hostResolved ? hostAddress : DEFAULT_HOST_IP;
    }

    short getPort() {
        // The port from setServer is used only after resolution; before that the default is
        // returned.
        return hostResolved ? port : DEFAULT_PORT;
    }

    boolean isHostResolved() {
        return hostResolved;
    }

    void resetHost() {
        hostResolved = false;
    }

    /**
     * Does a blocking lookup, so it belongs off the UI thread; on failure the flag stays false and
     * the next call tries again.
     */
    void resolveHost() {
        if (!hostResolved) {
            try {
                hostAddress = InetAddress.getByName(hostName)
                        .getHostAddress();
                hostResolved = true;
            } catch (UnknownHostException e) {
                Log2.error("InetAddress.getByName fail");
            }
        }
    }
}
