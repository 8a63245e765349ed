package jp.co.welroro.data.model.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Body and result of the lottery check. checkNew 1 asks for a win not yet seen, 0 marks it read;
 * a result with a title is a win.
 */
public class LotteryCheck implements BaseModel {

  @SerializedName("uuid")
  private String uuid;

  @SerializedName("check_new")
  private int checkNew;

  @SerializedName("title")
  private String title;

  @SerializedName("contents")
  private String contents;

  @SerializedName("image_file_path")
  private String imageFilePath;

  public static LotteryCheck getInstance() {
    return new LotteryCheck();
  }

  public void setUuid(String uuid) {
    this.uuid = uuid;
  }

  public void setCheckNew(int checkNew) {
    this.checkNew = checkNew;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getContents() {
    return contents;
  }

  public void setContents(String contents) {
    this.contents = contents;
  }

  public String getImageFilePath() {
    return imageFilePath;
  }

  public void setImageFilePath(String imageFilePath) {
    this.imageFilePath = imageFilePath;
  }
}
