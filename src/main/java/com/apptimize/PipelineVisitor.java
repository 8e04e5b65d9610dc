package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The visitor of the full pipeline: besides walking the snapshot it places the user in each experiment, from the
 * app key and the user key, so that the same user always gets the same variant.
 */
class PipelineVisitor extends SimpleVisitor {

    private final String appKey;
    private final String userKey;

    PipelineVisitor(String appKey, String userKey, SnapshotVisitor pipeline) {
        super(pipeline);
        this.appKey = appKey;
        this.userKey = userKey;
    }

    /**
     * @return where the user falls in the experiment, a number from 0 (included) to 1 (excluded)
     */
    double bucketFor(Mapping mapping) {
        String seed = appKey + "\n" + userKey + "\n" + mapping.getLabel();
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(seed.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        long bits = 0;
        for (int i = 0; i < 7; i++) {
            bits = (bits << 8) | (digest[i] & 0xff);
        }
        return bits / (double) (1L << 56);
    }
}
