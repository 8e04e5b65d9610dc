package com.apptimize;

import java.util.Date;

/**
 * What the app may know about a test the user is enrolled in.
 */
public class ApptimizeTestInfo {
    private final String testName;
    private final long testId;
    private final String enrolledVariantName;
    private final Long enrolledVariantId;
    private final Date testStartedDate;
    private final Date testEnrolledDate;
    private final boolean participated;
    private final int cycle;
    private final int currentPhase;
    private final Integer participationPhase;

    public ApptimizeTestInfo(String testName, long testId, String enrolledVariantName, Long enrolledVariantId, Date testStartedDate, Date testEnrolledDate, boolean participated, int cycle, int currentPhase, Integer participationPhase) {
        this.testName = testName;
        this.testId = testId;
        this.enrolledVariantName = enrolledVariantName;
        this.enrolledVariantId = enrolledVariantId;
        this.testStartedDate = testStartedDate;
        this.testEnrolledDate = testEnrolledDate;
        this.participated = participated;
        this.cycle = cycle;
        this.currentPhase = currentPhase;
        this.participationPhase = participationPhase;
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

    public Long getEnrolledVariantId() {
        return enrolledVariantId;
    }

    /** When the test started, or null if not known. */
    public Date getTestStartedDate() {
        return testStartedDate;
    }

    /** When the user was enrolled, or null if not known. */
    public Date getTestEnrolledDate() {
        return testEnrolledDate;
    }

    /** Whether the user has run into the test's changes. */
    public boolean userHasParticipated() {
        return participated;
    }

    /** The revision of the test the user is enrolled in. */
    public int getCycle() {
        return cycle;
    }

    public int getCurrentPhase() {
        return currentPhase;
    }

    /** The phase the user took part in. */
    public Integer getParticipationPhase() {
        return participationPhase;
    }
}
