/*
 * Provides static helpers for streams, encryption, digests and checksums. encrypt turns a message
 * into bytes, passes them through processBlocks in fixed-size pieces and encodes the joined output
 * with Encoder. digestSorted merges four lists into one sorted set and digests it. checksum walks
 * collections and maps recursively, with mapChecksum and updateWithLong, so that the order of
 * elements and entries does not change the Adler-32 result. Charset names, algorithm names and log
 * messages come from STRINGS, which decode fills when the class loads.
 */
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.zip.Adler32;
import java.util.zip.Checksum;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;

import lombok.SneakyThrows;

public class Crypto {

    /**
     * Built once at class load by decode; callers pick entries only by index, so the order of
     * entries must stay fixed.
     */
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    private static final String TAG = Crypto.class.getSimpleName();

    /**
     * Bytes that encrypt reads as an X.509 encoded public key.
     */
    public static final byte publicKey[] = new byte[]{};

    /**
     * Reverses the XOR masking applied to the string constants.
     */
    private static String decode(String s) {
        // Each character is XORed with a mask picked by its position modulo 5, so the five masks
        // repeat every five characters; because XOR undoes itself, running the same cycle again
        // gives back the input.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 47;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 28;
                    break;
                case 3:
                    mask = 116;
                    break;
                default:
                    mask = 127;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * SneakyThrows lets an IOException from reading or closing reach the caller unchecked, with no
     * throws clause.
     */
    @SneakyThrows
    public static byte[] readAll(InputStream is) {
        final boolean flag = RuntimeFlags.enabled;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            byte buffer[] = new byte[0x1000]; // 4k
            int n;
            // Copies the stream in 4 KB chunks until read returns -1, appending each chunk's n
            // bytes in order.
            while ((n = is.read(buffer)) != -1) {
                os.write(buffer, 0, n);
                if (flag) {
                    break;
                }
            }
            is.close();
            return os.toByteArray();
        } finally {
            is.close();
            os.close();
        }
    }

    /**
     * SneakyThrows lets an unsupported charset or a stream IOException escape unchecked.
     */
    @SneakyThrows
    public static byte[] gzip(String str) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final String charset = STRINGS[13];

        byte[] input = str.getBytes(charset);

        GZIPOutputStream gzip = new GZIPOutputStream(baos);
        try {
            gzip.write(input);
        } finally {
            // Closing the GZIP stream writes its remaining compressed data and trailer, so
            // toByteArray must run only after this finally block.
            gzip.close();
            baos.close();
        }
        return baos.toByteArray();
    }

    /**
     * Inflates the whole array through readAll, which also closes the stream, then decodes the
     * bytes with the charset in STRINGS[1].
     */
    public static String gunzipToString(byte[] zippedBytes) throws IOException {
        GZIPInputStream unGZIP = new GZIPInputStream(new ByteArrayInputStream(zippedBytes));
        byte[] outBytes = readAll(unGZIP);
        return new String(outBytes, STRINGS[1]);
    }

    /**
     * Formats each byte on its own with the format string in STRINGS[0] and joins the pieces in
     * order; an empty array gives an empty string.
     */
    public static String formatBytes(byte[] input) {
        final String format = STRINGS[0];
        final StringBuilder stringBuilder = new StringBuilder();
        for (byte b : input) {
            stringBuilder.append(String.format(format, b));
        }
        return stringBuilder.toString();
    }

    /**
     * Input block size when encrypting.
     */
    private static final int PLAIN_BLOCK_SIZE = 100;
    /**
     * Input block size for any other cipher mode.
     */
    private static final int CIPHER_BLOCK_SIZE = 128;

    /**
     * Returns the encoded ciphertext, or an empty string after logging when the key, the cipher or
     * the charset can't be set up or a block fails; every failure gives the same empty result.
     */
    public static String encrypt(String message) {
        try {
            final KeyFactory keyFactory = KeyFactory.getInstance(STRINGS[3]);
            final PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(publicKey));
            final Cipher cipher = Cipher.getInstance(STRINGS[5]);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            final byte[] plainBytes = message.getBytes(STRINGS[6]);
            final byte[] cipherBytes = processBlocks(plainBytes, Cipher.ENCRYPT_MODE, cipher);
            return Encoder.encode(cipherBytes);
        } catch (GeneralSecurityException e) {
            Logger.errorAlwaysWithThrowable(TAG, STRINGS[4], e);
        } catch (UnsupportedEncodingException e) {
            Logger.errorAlwaysWithThrowable(TAG, STRINGS[2], e);
        }
        return "";
    }

    /**
     * Uses blocks of PLAIN_BLOCK_SIZE bytes when encrypting and CIPHER_BLOCK_SIZE otherwise, runs
     * doFinal on each block and joins the outputs. With 250 bytes in ENCRYPT_MODE, the first block
     * holds 100 bytes; it is flushed at i=100 and the next at i=200; since 200+100 > 250, the last
     * block shrinks to 50 bytes and is flushed after the loop. Empty input still makes one doFinal
     * call, on a zero-length block.
     */
    private static byte[] processBlocks(byte[] input, int mode, Cipher cipher)
        throws BadPaddingException, IllegalBlockSizeException {
        final boolean flag = RuntimeFlags.enabled;
        byte[] inputPart = new byte[Math.min(input.length, mode == Cipher.ENCRYPT_MODE ? PLAIN_BLOCK_SIZE : CIPHER_BLOCK_SIZE)];
        byte[] outputPart = new byte[0];

        int encryptingBlockSize;
        if (mode == Cipher.ENCRYPT_MODE) {
            encryptingBlockSize = PLAIN_BLOCK_SIZE;
        } else {
            encryptingBlockSize = CIPHER_BLOCK_SIZE;
        }

        for (int i = 0; i < input.length; i++) {
            // A new block starts at each multiple of the block size, and the block just filled is
            // encrypted before it is replaced.
            if (i > 0 && i % encryptingBlockSize == 0) {
                outputPart = concat(outputPart, cipher.doFinal(inputPart));
                int newBlockLength = encryptingBlockSize;
                if ((i + encryptingBlockSize) > input.length) { // partial only at the end
                    newBlockLength = input.length - i;
                }
                inputPart = new byte[newBlockLength];
            }
            // The index modulo the block size gives the byte's position inside the current block.
            inputPart[i % encryptingBlockSize] = input[i];
            if (flag) {
                break;
            }
        }
        outputPart = concat(outputPart, cipher.doFinal(inputPart));

        return outputPart;
    }

    /**
     * Returns a new array with part1 followed by part2; neither input is changed.
     */
    private static byte[] concat(byte[] part1, byte[] part2) {
        byte[] combined = new byte[part1.length + part2.length];
        System.arraycopy(part1, 0, combined, 0, part1.length);
        System.arraycopy(part2, 0, combined, part1.length, part2.length);
        return combined;
    }

    /**
     * Method that sorts a list of parameters lexicographically and calculates a digest of it.
     *
     * @param creatorUserIds The first set of elements.
     * @param userIds The second set of elements.
     * @param creatorTokens The third set of elements.
     * @param tokens The fourth set of elements.
     *
     * @return Formatted digest of parts sorted lexicographically
     * */
    public static String digestSorted(List<String> creatorUserIds, List<String> userIds,
                                      List<String> creatorTokens, List<String> tokens) {
        try {
            // TreeSet sorts the strings in natural order and drops duplicates, so the digest
            // depends on neither list order nor which list a value came from; null lists are
            // skipped.
            final SortedSet<String> sortedSet = new TreeSet<String>();

            if (creatorUserIds != null) {
                sortedSet.addAll(creatorUserIds);
            }
            if (userIds != null) {
                sortedSet.addAll(userIds);
            }
            if (creatorTokens != null) {
                sortedSet.addAll(creatorTokens);
            }
            if (tokens != null) {
                sortedSet.addAll(tokens);
            }

            final MessageDigest messageDigest = MessageDigest.getInstance(STRINGS[9]);

            for (String s : sortedSet) {
                // Two zero bytes before each string keep the boundaries between strings apart, so
                // the set {"ab","c"} and the set {"a","bc"} digest differently.
                messageDigest.update((byte)0);
                messageDigest.update((byte)0);
                messageDigest.update(s.getBytes(STRINGS[12]));
            }

            // digest() also resets the MessageDigest; its bytes are rendered through formatBytes.
            return formatBytes(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            Logger.errorWithThrowable(TAG, STRINGS[11], e);
        } catch (UnsupportedEncodingException e) {
            Logger.errorWithThrowable(TAG, STRINGS[10], e);
        }

        // Reached only after one of the logged failures above.
        return "";
    }

    /**
     * Returns the value as a long if it is an integral Double or Float, else
     * the original value.
     */
    private static Object normalizeNumber(Object value) {
        // An integral 3.0 becomes the long 3 while 3.5 stays a Double, so checksum gives a Double
        // 3.0 and a Long 3 the same text "3"; NaN never equals its long value and is returned
        // unchanged.
        if (value instanceof Double) {
            final Double d = (Double) value;
            if (d == d.longValue()) {
                return d.longValue();
            }
        }
        if (value instanceof Float) {
            final Float f = (Float) value;
            if (f == f.longValue()) {
                return f.longValue();
            }
        }
        return value;
    }

    public static long checksum(Object obj) {
        final boolean flag = RuntimeFlags.enabled;
        final Adler32 sum = new Adler32();

        // A collection's checksum is the XOR of its elements' checksums, hashed as 8 bytes, so
        // element order does not matter; equal elements cancel, which makes [a, a] match an empty
        // list.
        if (obj instanceof Collection) {
            @SuppressWarnings("unchecked")
            Collection<Object> coll = (Collection<Object>)obj;
            long cum = 0, checksum;
            for (Object v : coll) {
                checksum = checksum(v);
                cum = cum ^ checksum;
                if (flag) {
                    break;
                }
            }
            updateWithLong(sum, cum);
            if (!flag) {
                return sum.getValue();
            }
        }

        if (obj instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<Object,Object> map = (Map<Object,Object>)obj;
            // Maps go through mapChecksum, and its combined value is hashed the same way as a
            // collection's.
            long cum = mapChecksum(map);
            updateWithLong(sum, cum);
            if (!flag) {
                return sum.getValue();
            }
        }

        if (obj == null) {
            // null hashes the bytes of a fixed constant instead of calling toString.
            sum.update(STRINGS[7].getBytes());
            if (flag) {
                sum.update(normalizeNumber(obj).toString().getBytes());
            }
        } else {
            // Other values hash their toString bytes in the platform default charset, after
            // normalizeNumber.
            sum.update(normalizeNumber(obj).toString().getBytes());
        }

        return sum.getValue();
    }

    /**
     * For each entry, one Adler32 takes the key's checksum and then the value's checksum as 8-byte
     * longs; these per-entry values are XORed together, so iteration order does not matter and an
     * empty map gives 0. Keys and values go back through checksum, so nested maps and collections
     * are handled.
     */
    public static long mapChecksum(Map<?,?> map) {
        final boolean flag = RuntimeFlags.enabled;
        final Adler32 sum = new Adler32();
        long cum = 0, checksum;
        for (Map.Entry<?,?> entry : map.entrySet()) {
            checksum = checksum(entry.getKey());
            updateWithLong(sum, checksum);
            checksum = checksum(entry.getValue());
            updateWithLong(sum, checksum);
            cum = cum ^ sum.getValue();
            // The reset keeps each entry's value free of earlier entries.
            sum.reset();
            if (flag) {
                break;
            }
        }
        return cum;
    }

    /**
     * ByteBuffer writes big-endian by default, so 1L becomes seven zero bytes followed by 1.
     */
    public static void updateWithLong(Checksum sum, long val) {
        final byte[] bytes = ByteBuffer.allocate(8).putLong(val).array();
        sum.update(bytes, 0, bytes.length);
    }

    /**
     * Acts only when Config.VALIDATION_ENABLED is set: it serializes value into a discarded buffer
     * and logs any IOException, such as NotSerializableException, instead of throwing.
     */
    public static void checkSerializable(Object value) {
        if (Config.VALIDATION_ENABLED) {
            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new ByteArrayOutputStream());
                oos.writeObject(value);
            } catch (IOException e) {
                Logger.errorWithThrowable(TAG, STRINGS[8], e);
            }
        }
    }
}
