package com.apptimize;

/**
 * Options an app passes at setup.
 */
public class ApptimizeOptions {

    public enum LogLevel {
        VERBOSE("V"),
        DEBUG("D"),
        INFO("I"),
        WARNING("W"),
        ERROR("E");

        private final String tag;

        LogLevel(String tag) {
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }

    /** Where the SDK fetches its metadata and sends its events unless set otherwise: this machine. */
    public static final String DEFAULT_SERVER_URL = "http://127.0.0.1";

    private String deviceName;
    private Long updateMetaDataTimeout;
    private String serverUrl = DEFAULT_SERVER_URL;
    private String dashboardHost;

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    /**
     * @param timeout how long, in milliseconds, to wait for the metadata before going on
     *                with the values at hand; null waits not at all
     */
    public ApptimizeOptions setUpdateMetaDataTimeout(Long timeout) {
        this.updateMetaDataTimeout = timeout;
        return this;
    }

    public Long getUpdateMetaDataTimeout() {
        return updateMetaDataTimeout;
    }

    /** The base URL of the metadata and events server. */
    public ApptimizeOptions setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /** The address (a ws:// URI) of the dashboard's channel; null, the default, opens none. */
    public ApptimizeOptions setDashboardHost(String dashboardHost) {
        this.dashboardHost = dashboardHost;
        return this;
    }

    public String getDashboardHost() {
        return dashboardHost;
    }
}
