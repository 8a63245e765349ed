/*
 * Pages through an S3-style bucket listing and stores the objects in the profile data store. fetch
 * needs url to be set already, ensures an auth token unless the S3 auth flag is set, and runs
 * process to cache the url with the current continuation token. It then sends the request and
 * hands the XML to parseObjectList. That method collects the Contents entries, clears stored
 * profiles on the first page only, and saves the page. When the listing is truncated, it builds
 * the next page URL from the token and calls fetch again, so every page runs through the same path
 * recursively.
 */
package jp.evvetro.android.obfuscated.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jp.evvetro.android.obfuscated.beacon.ProfileDataStore;
import jp.evvetro.android.obfuscated.error.ExceptionFormatter;
import jp.evvetro.android.obfuscated.statistics.ErrorLogger;
import jp.evvetro.android.obfuscated.model.BucketObject;
import jp.evvetro.android.obfuscated.network.UrlBuilder;
import jp.evvetro.android.obfuscated.util.AppMetaFlags;

import org.xmlpull.v1.XmlPullParser;

public final class ObjectListLoader extends SyncTask {

  /**
   * Continuation token of the page being requested. It stays null for the first page and is set
   * from NextContinuationToken before each following page.
   */
  private String continuationToken;

  public ObjectListLoader(Context ctx) {
    super(ctx);
  }

  /**
   * Builds no URL, so url must be set before fetch, which returns false while it is null.
   */
  @Override
  protected void configure() {
  }

  @Override
  protected void buildBody() {
    // No request body.
  }

  @Override
  protected void process() {
    saveCacheWithToken(url, continuationToken);
  }

  /**
   * Moves forward to the next TEXT or END_TAG event and returns its text. An empty element such as
   * <Key/> reaches END_TAG first, and getText then gives null. Any parser error also gives null.
   */
  private static String readText(XmlPullParser p) {
    String text = null;
    try {
      int n = 0;
      do {
        n = p.next();
      } while (XmlPullParser.TEXT != n && XmlPullParser.END_TAG != n);
      text = p.getText();
    } catch (Exception e) {
      // Fallback to null
    }
    return text;
  }

  /**
   * Returns false when parsing, clearing, saving or fetching any later page fails. Pages saved
   * before the failure stay stored.
   */
  private boolean parseObjectList(String contents, boolean deleteAll) {
    BucketObject obj = null;
    List<BucketObject> objects = new ArrayList<>();
    String token = null;
    boolean truncated = false;

    try {
      XmlPullParser p = Xml.newPullParser();
      p.setInput(new StringReader(contents));

      int eventType = p.getEventType();
      while (XmlPullParser.END_DOCUMENT != eventType) {
        String name = p.getName();
        switch (eventType) {
          case XmlPullParser.START_TAG:
            if ("NextContinuationToken".equals(name)) {
              token = readText(p);
            } else if ("IsTruncated".equals(name)) {
              // Boolean.valueOf is true only for "true", ignoring case, so null or any other text
              // stops the paging.
              truncated = Boolean.valueOf(readText(p));
            } else if ("Contents".equals(name)) {
              obj = new BucketObject();
            } else if ("Key".equals(name)) {
              if (obj != null) {
                obj.s3Key = readText(p);
              }
            } else if ("LastModified".equals(name)) {
              if (obj != null) {
                obj.fileLastModified = readText(p);
              }
            } else if ("Size".equals(name)) {
              if (obj != null) {
                obj.fileSize = readText(p);
              }
            }
            break;
          case XmlPullParser.END_TAG:
            if ("Contents".equals(name)) {
              // Entries without a Key are dropped, and so is any key containing "notice/"
              // anywhere, for example "a/notice/b.json".
              if (obj != null && obj.s3Key != null) {
                if (!obj.s3Key.contains("notice/")) {
                  objects.add(obj);
                }
              }
              obj = null;
            }
            break;
          default:
            break;
        }
        eventType = p.next();
      }
      // Only the first call clears existing profiles. Later pages are added to what earlier pages
      // saved.
      if (deleteAll && ProfileDataStore.hasProfileData(context)) {
        if (!ProfileDataStore.clearProfileData(context)) {
          return false;
        }
      }
      if (!objects.isEmpty() && !ProfileDataStore.saveProfileList(context, objects)) {
        return false;
      }
      if (truncated) {
        // A fresh header list keeps this page's headers out of the next request before fetch runs
        // process again.
        headers = new ArrayList<>();
        url = UrlBuilder.buildBucketListUrl(appKey, token);
        continuationToken = token;
        // Each truncated page adds one level of recursion, and a failure on any later page makes
        // this call return false too.
        if (!fetch(false)) {
          return false;
        }
      }
    } catch (Exception e) {
      ErrorLogger.log(context, ExceptionFormatter.format(e));
      return false;
    }

    return true;
  }

  /**
   * When isFirst is true, existing profile data is cleared before this page is saved. Returns
   * false for a null url, a failed token request, an empty response, a send exception, or a
   * failure to parse, store or fetch any page.
   */
  public boolean fetch(boolean isFirst) {
    if (url == null) {
      return false;
    }
    if (!AppMetaFlags.isS3AuthDisuse(context)) {
      if (!hasValidToken()) {
        AppAuthRequest request = new AppAuthRequest(context);
        if (!request.storeToken()) {
          return false;
        }
      }
      process();
    }
    try {
      String contents = client.send(headers, null, url, null);
      if (TextUtils.isEmpty(contents)) {
        return false;
      }
      if (!parseObjectList(contents, isFirst)) {
        return false;
      }
    } catch (Exception e) {
      ErrorLogger.log(context, ExceptionFormatter.format(e));
      return false;
    }

    return true;
  }

}
