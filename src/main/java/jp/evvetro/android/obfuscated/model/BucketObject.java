package jp.evvetro.android.obfuscated.model;

/**
 * An object of the bucket listing.
 */
public class BucketObject {
    public String s3Key;
    public String fileLastModified;
    public String fileSize;
}
