package jp.evvetro.android.obfuscated.model;

/**
 * The listing entry a list was last fetched from, by list type.
 */
public class ProfileRecord {
    public int id;
    public String fileType;
    public String s3Key;
    public String fileLastModified;
}
