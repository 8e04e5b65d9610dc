package com.apptimize;

import java.util.Date;

/**
 * What the app may know about a test the user is enrolled in.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final long testId;
    private final String enrolledVariantName;
    private final boolean participated;

    public ApptimizeTestInfo(String testName, long testId, String enrolledVariantName, Long enrolledVariantId, Date testStartedDate, Date testEnrolledDate, boolean participated, int cycle, int currentPhase, Integer participationPhase) {
        this.testName = testName;
        this.testId = testId;
        this.enrolledVariantName = enrolledVariantName;
        this.participated = participated;
    }

    public String getTestName() {
        return testName;
    }

    public long getTestId() {
        return testId;
    }

    public String getEnrolledVariantName() {
        return enrolledVariantName;
    }

    /** Whether the user has run into the test's changes. */
    public boolean userHasParticipated() {
        return participated;
    }
}
