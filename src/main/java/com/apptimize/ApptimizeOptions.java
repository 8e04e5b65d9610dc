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

    private String deviceName;
    private Long updateMetaDataTimeout;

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
}
