package com.apptimize;

import java.security.cert.X509Certificate;

/**
 * The facts of a signing certificate that did not match, for an error report.
 */
class CertificateDetails {
    private final String subject;
    private final String issuer;
    private final String serialNumber;

    CertificateDetails(X509Certificate certificate) {
        this.subject = certificate.getSubjectX500Principal().getName();
        this.issuer = certificate.getIssuerX500Principal().getName();
        this.serialNumber = certificate.getSerialNumber().toString(16);
    }

    @Override
    public String toString() {
        return subject + " / " + issuer + " / " + serialNumber;
    }
}
