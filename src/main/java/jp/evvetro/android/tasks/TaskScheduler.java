package jp.evvetro.android.tasks;

import android.content.Context;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.evvetro.android.obfuscated.util.AppMetaFlags;
import jp.evvetro.android.obfuscated.util.DateFormatter;
import jp.evvetro.android.obfuscated.util.FileUtil;
import jp.evvetro.android.schedule.ScheduleManager;

/**
 * <pre>
 * [処理概要]
 *         ・スケジュール処理全般
 * </pre>
 * 
 *
 */
public final class TaskScheduler {

  /**
   * <pre>
   * [処理概要]
   *         ・コンストラクタ
   *         スケジュールリストの初期化を行う。
   * </pre>
   * 
   * @param context {@link android.content.Context} コンテキスト
   *
   */
  private TaskScheduler(Context context) {
    // コンテキスト保持
    this.context = context;

    // ExecutorServiceを初期化
    executor = Executors.newFixedThreadPool(3);

    // スケジュールストアの読み込み
    load();

    // The list is kept sorted by executeTime, so index 0 is the earliest run. Only that entry gets
    // an alarm, and each later run sets the alarm for the next one.
    if (scheduleInfoList.size() > 0) {
      // 一番はやい実行時刻のアラームをセットする
      ScheduleInfo info = scheduleInfoList.get(0);

      // Alarmセット
      ScheduleManager.getInstance(context).scheduleBatchJobs(info.executeTime);
    }
  }

  /**
   * <pre>
   * [処理概要]
   *         ・タスクをスケジュールリストに挿入する。
   * </pre>
   * 
   * @param info {@link ScheduleInfo} スケジュールリストクラス
   * @return {@link int} スケジュールリストへ挿入したインデックス
   *
   */
  private int insertIntoList(ScheduleInfo info) {
    // 新規スケジュール一覧に挿入
    // 二分検索を行う
    int idx = Collections.binarySearch(scheduleInfoList, info, comparator);
    // binarySearch returns the index of an entry with the same executeTime if there is one, else
    // -(insertion point)-1. For example, -3 becomes index 2.
    if (idx < 0) {
      // (-挿入点-1)は挿入すべき位置を表す。
      idx = -1 - idx;
    }

    if (scheduleInfoList == null) {
      scheduleInfoList = new LinkedList<ScheduleInfo>();
    }

    // リストに挿入
    StringBuilder b = new StringBuilder();
    b.append("[PPTaskScheduler][insertIntoScheduleInfoToList]");
    b.append(" scheduleInfoList Add:").append(scheduleInfoList.size());
    b.append(", idx:").append(idx);
    b.append("taskKey, taskKey:").append(info.taskKey);

    // Inserting at idx keeps the list in ascending executeTime order. The other methods rely on
    // index 0 being the earliest entry.
    scheduleInfoList.add(idx, info);

    // A result of 0 tells the caller that this entry is now the earliest, so the alarm has to move
    // to it.
    return idx;
  }

  /**
   * <pre>
   * [処理概要]
   *         ・インスタンスを取得する
   * </pre>
   * 
   * @param context {@link android.content.Context} コンテキスト
   * @return {@link TaskScheduler} インスタンス
   *
   */
  public static TaskScheduler getInstance(Context context) {

    // Creation uses the same lock as the list operations, so only one instance is ever built.
    synchronized (TaskScheduler.lock) {
      TaskScheduler scheduler = TaskScheduler.instance;

      if (scheduler == null) {
        scheduler = new TaskScheduler(context);
        TaskScheduler.instance = scheduler;

      } else {
        // A later caller's context replaces the stored one. File paths and alarms then use that
        // context.
        scheduler.context = context;
      }

      return scheduler;
    }
  }

  /**
   * <pre>
   * [処理概要]
   *         ・指定されたタスクをスケジュールする。
   * </pre>
   * 
   * @param taskKey {@link String} タスクキー
   * @param scheduleTask {@link BaseTask} タスク
   * @param delay {@link long} ディレイ時間
   * @param intervalMillis {@link long} 間隔時間
   *
   */
  private void schedule(final String taskKey, final BaseTask scheduleTask, long delay, long intervalMillis) {
    // 呼び出しタイミングをミリ秒単位で取得する。
    Long date = System.currentTimeMillis();

    // 実行日時を生成する(ミリ秒単位)
    long executeTime = date + delay;

    // The caller holds the lock. Example: with delay 10800000 and current time 1000, executeTime
    // is 10801000.
    ScheduleInfo newSchedule = new ScheduleInfo();
    newSchedule.taskKey = taskKey;
    newSchedule.scheduleTask = scheduleTask;
    newSchedule.executeTime = executeTime;
    newSchedule.intervalMillis = intervalMillis;

    // すでにスケジュールに同一キーのタスクがあれば削除する。
    scheduleInfoList.remove(newSchedule);

    // Before this, the entry with the same taskKey was removed, since equals compares taskKey
    // only. Rescheduling a key therefore replaces its entry instead of adding a second one.
    int idx = insertIntoList(newSchedule);

    // The alarm moves only if the new entry became the head. Otherwise the alarm already set for
    // the head is still correct.
    if (0 == idx) {
      // Alarmセット
      ScheduleManager.getInstance(context).scheduleBatchJobs(newSchedule.executeTime);
    }

    // タスク情報をバックアップする。
    save();
  }

  /**
   * <pre>
   * [処理概要]
   *         ・スケジュールリストを保存する。
   * </pre>
   *
   */
  private void save() {
    // ストアファイル名
    String path = context.getFilesDir().getPath() + "/ppsdk2/jobs.obj";

    FileOutputStream outFile = null;

    ObjectOutputStream outObject = null;

    try {
      // Each save overwrites the whole store with the current list. An IOException skips the write
      // and leaves the in-memory list as it is.
      outFile = new FileOutputStream(path);
      outObject = new ObjectOutputStream(outFile);
      outObject.writeObject(scheduleInfoList);
      outObject.close();
      outObject = null;
      outFile.close();
      outFile = null;

    } catch (IOException e) {

    } finally {
      closeQuietly(outObject);
      closeQuietly(outFile);
    }
  }

  /** Closes the stream when there is one; a failure to close is ignored. */
  private static void closeQuietly(Closeable stream) {
    try {
      if (null != stream) {
        stream.close();
      }
    } catch (Exception e) {
      e.getMessage();
    }
  }

  /**
   * <pre>
   * [処理概要]
   *         ・スケジュールリストをストアファイルから読み込む。
   * </pre>
   *
   */
  @SuppressWarnings("unchecked")
  private boolean load() {

    boolean isSuccess = false;
    String path = context.getFilesDir().getPath() + "/ppsdk2/jobs.obj";
    FileInputStream objectFile = null;
    ObjectInputStream inObject = null;

    try {

      objectFile = new FileInputStream(path);

      inObject = new ObjectInputStream(objectFile);

      // This cast does not check element types. If reading fails, scheduleInfoList keeps its
      // previous value, which is null during construction.
      scheduleInfoList = (LinkedList<ScheduleInfo>) inObject.readObject();

      isSuccess = true;

    } catch (ClassCastException e) {

    } catch (ClassNotFoundException e) {

    } catch (IOException e) {

    } catch (Exception e) {

    } finally {
      closeQuietly(inObject);
      closeQuietly(objectFile);
    }

    // After load the list is never null, so callers use it without null checks. A missing or
    // unreadable file gives an empty list.
    if (null == scheduleInfoList) {
      scheduleInfoList = new LinkedList<ScheduleInfo>();
    }

    // True only when the stored object was read and assigned.
    return isSuccess;
  }

  /**
   * <pre>
   * [処理概要]
   *         ・スケジュールリストのバックアップファイルを削除する。
   * </pre>
   *
   */
  private boolean restoreBackup() {
    // 保存ファイルを削除する。
    boolean isFileDelete = false;
    try {

      // Deleting the store means a later load starts empty instead of failing again on the same
      // file.
      isFileDelete = FileUtil.deleteFile(context, "/ppsdk2/jobs.obj", context.getFilesDir().getPath());

    } catch (Exception e) {

      e.getLocalizedMessage();
    }

    return isFileDelete;
  }

  /**
   * <pre>
   * [処理概要]
   *         ・既定の日時以上経過しているタスクを表す{@link BaseTask} のリストを取得する
   * </pre>
   * 
   * @param date {@link Date} 日時
   * @return {@link List} 既定の日時以上経過しているタスクリスト
   *
   */
  public final List<BaseTask> getExecuteJobList(Date date) {

    StringBuilder b = new StringBuilder();
    b.append("[PPTaskScheduler][getExecuteJobList] ");
    b.append(DateFormatter.formatDate(date, "yyyy/MM/dd HH:mm:ss"));

    // Every read and change of the list happens under this lock.
    synchronized (TaskScheduler.lock) {

      // 戻り値となるタスクリスト
      List<BaseTask> jobs = new ArrayList<BaseTask>();

      // 処理待ちタスクリスト
      ArrayList<ScheduleInfo> waitJobs = new ArrayList<ScheduleInfo>();

      // 引数で指定された日時をミリ秒で取得
      long dateMillis = date.getTime();

      if (AppMetaFlags.isSdkDevelop(context)) {
        for (ScheduleInfo info : scheduleInfoList) {
          StringBuilder b1 = new StringBuilder();
          b1.append("[PPTaskScheduler][getExecuteJobList]");
          b1.append(" タスク情報:").append(info.taskKey);
          b1.append("/[実行時間]").append(DateFormatter.formatMillis(info.executeTime, "yyyy/MM/dd HH:mm:ss"));
          b1.append("/").append(info.scheduleTask);
          b1.append("/[インターバル時間]").append(info.intervalMillis);
        }
      }

      // 既定の時刻を経過(既定の時刻以前に実行される想定)のタスクを実行対象タスク（処理待ちタスクリスト）として退避させる
      while (scheduleInfoList.size() > 0) {

        // Because the list is sorted, the loop stops at the first entry that is not due. No entry
        // after it can be due.
        ScheduleInfo info = scheduleInfoList.getFirst();

        // ミリ秒で比較（実行時間と引数で指定された日時を比較）
        if (null != info && info.executeTime <= dateMillis) {

          StringBuilder b1 = new StringBuilder();
          b1.append("[PPTaskScheduler][getExecuteJobList]");
          b1.append(" 実行タスク情報:").append(info.taskKey);
          b1.append("/").append(info.executeTime);
          b1.append("/").append(info.scheduleTask);
          b1.append("/").append(info.intervalMillis);

          scheduleInfoList.remove(0);
          waitJobs.add(info);

        } else {

          break;
        }
      }

      // 処理待ちタスクリストのタスクを、戻り値用タスクリストに追加
      // 戻り値用タスクリストに追加したタスクについては、次の実行日時を再設定
      for (int i = 0; i < waitJobs.size(); ++i) {
        ScheduleInfo w = waitJobs.get(i);
        jobs.add(w.scheduleTask);
        // The next run is counted from the given date, not from the old executeTime, so a late run
        // shifts the schedule. Example: date 5000 and interval 10860000 give 10865000.
        w.executeTime = dateMillis + w.intervalMillis;
      }

      // インターバル設定ありのタスクはタスクリストに再登録し、先頭に入ったものを次のアラーム対象とする。
      ScheduleInfo nextOneAlarm = null;
      for (ScheduleInfo info : waitJobs) {
        // Entries with interval 0 are dropped after this run. scheduleFirst always uses interval
        // 0, so its entries run once. If several entries land at index 0, the last one inserted is
        // the head.
        if (0L != info.intervalMillis && 0 == insertIntoList(info)) {

          nextOneAlarm = info;
        }
      }

      // 次に実行すべきタスクがなければタスクリストから一つ取り出す。
      if (null == nextOneAlarm && 0 < scheduleInfoList.size()) {
        // If no re-inserted entry became the head, the alarm goes to the current head. An empty
        // list sets no alarm.
        nextOneAlarm = scheduleInfoList.getFirst();
      }

      // 次の実行タスクがあればアラームセットする。
      if (null != nextOneAlarm) {
        ScheduleManager.getInstance(context).scheduleBatchJobs(nextOneAlarm.executeTime);
      }

      // タスク情報をバックアップする。
      save();

      return jobs;
    }
  }

  /**
   * <pre>
   * [処理概要]
   *         ・タスクキーが一致するタスクを表す{@link BaseTask} のリストを取得する
   * </pre>
   * 
   * @param taskKey {@link List} タスクキーのリスト
   * @param date {@link Date} 日時
   * @return {@link List} タスクキーが一致するタスクを表す{@link BaseTask} のリスト。タスクが存在しない場合は空リストを返す。
   *
   */
  public final List<BaseTask> getExecuteJob(List<String> taskKey, Date date) {

    StringBuilder b = new StringBuilder();
    b.append("[PPTaskScheduler][getExecuteJob]");
    b.append(" taskKey:").append(taskKey);
    b.append(", ").append(DateFormatter.formatDate(date, "yyyy/MM/dd HH:mm:ss"));

    synchronized (TaskScheduler.lock) {

      List<BaseTask> jobs = new ArrayList<BaseTask>();

      // 引数で指定された日時をミリ秒で取得
      long dateMillis = date.getTime();

      if (AppMetaFlags.isSdkDevelop(context)) {
        for (ScheduleInfo info : scheduleInfoList) {
          StringBuilder b1 = new StringBuilder();
          b1.append("[PPTaskScheduler][getExecuteJob]");
          b1.append(" タスク情報:").append(info.taskKey);
          b1.append("/[実行時間]").append(DateFormatter.formatMillis(info.executeTime, "yyyy/MM/dd HH:mm:ss"));
          b1.append("/").append(info.scheduleTask);
          b1.append("/[インターバル時間]").append(info.intervalMillis);
        }
      }

      // タスクキーが一致し、実行時間の5分前を過ぎているタスクを取得
      int len = 0;
      // The loop iterates over a copy because matching entries are removed from scheduleInfoList
      // and re-inserted while it runs.
      LinkedList<ScheduleInfo> copylist = new LinkedList<TaskScheduler.ScheduleInfo>();
      // スケジュールリストのコピーを作る。
      copylist.addAll(scheduleInfoList);

      for (ScheduleInfo info : copylist) {

        for (String tk : taskKey) {

          if (info.taskKey.equals(tk)) {

            // ミリ秒で比較（実行時間と引数で指定された日時を比較）
            if (info.executeTime - 300000L <= dateMillis) {

              jobs.add(info.scheduleTask);

              // 指定されたタスクを削除して再登録
              scheduleInfoList.remove(info);

              // Entries with interval 0 are dropped after this run, as in getExecuteJobList.
              info.executeTime = dateMillis + info.intervalMillis;

              if (0L != info.intervalMillis) {
                insertIntoList(info);
              }
            }

            // len counts every matched key, due or not. The inner break stops at the first
            // matching key.
            ++len;
            break;
          }
        }

        // The loop ends once as many keys as requested have matched. An empty key list ends it
        // after the first entry. If the key list contains duplicates, len never reaches its size
        // and the whole copy is scanned.
        if (taskKey.size() == len) {

          break;
        }
      }

      save();

      return jobs;
    }
  }

  /**
   * <pre>
   * [処理概要]
   *         ・スケジュールを解除する
   * </pre>
   * 
   * @param taskKey {@link String} タスクキー
   *
   */
  public final void cancelJob(String taskKey) {

    if (null == context || null == taskKey) {

      return;
    }

    synchronized (TaskScheduler.lock) {
      ScheduleInfo info = new ScheduleInfo();
      info.taskKey = taskKey;
      // Because equals compares taskKey only, a probe holding just the key removes the stored
      // entry.
      scheduleInfoList.remove(info);

      save();
    }
  }

  /**
   * <pre>
   * [処理概要]
   *         ・初回タスクとしてスケジュールする
   * </pre>
   * 
   * @param scheduleTask {@link BaseTask} 実行タスク
   *
   */
  public final void scheduleFirst(BaseTask scheduleTask) {

    if (null == context || null == scheduleTask) {

      return;
    }

    // save() serializes each entry together with its task, so tasks that are not Serializable are
    // ignored here.
    if (!(scheduleTask instanceof Serializable)) {

      return;
    }

    synchronized (TaskScheduler.lock) {
      // The "first_" prefix gives a separate key, so this entry does not replace the task's
      // recurring entry. Delay 0 makes it due at once; interval 0 makes it run once.
      schedule("first_" + scheduleTask.getTaskKey(), scheduleTask, 0L, 0L);
    }
  }

  /**
   * <pre>
   * [処理概要]
   *         ・タスクのディレイ時間、インターバル時間を指定してタスクをスケジュールする
   * </pre>
   * 
   * @param scheduleTask {@link BaseTask} 実行タスク
   * @param delayMillis {@link long} ディレイ時間
   * @param intervalMillis {@link long} インターバル時間
   *
   */
  public final void scheduleWithDelay(BaseTask scheduleTask, long delayMillis, long intervalMillis) {

    if (null == context || null == scheduleTask) {

      return;
    }

    if (!(scheduleTask instanceof Serializable)) {

      return;
    }

    synchronized (TaskScheduler.lock) {
      schedule(scheduleTask.getTaskKey(), scheduleTask, delayMillis, intervalMillis);
    }
  }

  /**
   * <pre>
   * [処理概要]
   *         ・スケジュールリストを読み込み、失敗した場合は保存ファイルを削除する
   * </pre>
   * 
   * @return 読み込みの成功・失敗
   *
   */
  public final boolean restore() {
    // On failure the store file is deleted. The list already in memory is kept.
    synchronized (TaskScheduler.lock) {
      boolean isLoaded = load();

      if (isLoaded) {

        return true;

      } else {

        restoreBackup();
      }

      return false;
    }
  }

  /**
   * <pre>
   * [処理概要]
   *         ・排他用ロックオブジェクト
   * </pre>
   *
   */
  private static final Object lock = new Object();

  /**
   * <pre>
   * [処理概要]
   *         ・唯一のインスタンス
   * </pre>
   *
   */
  private static TaskScheduler instance = null;

  /**
   * <pre>
   * [処理概要]
   *         ・スケジュールタスクを管理するExecutorService
   * </pre>
   *
   */
  private ExecutorService executor;

  /**
   * <pre>
   * [処理概要]
   *         ・呼び出し元から渡されたコンテキスト
   * </pre>
   *
   */
  private Context context;

  /**
   * <pre>
   * [処理概要]
   *         ・{@link ScheduleInfo}のリスト
   * </pre>
   *
   */
  private LinkedList<ScheduleInfo> scheduleInfoList;

  /**
   * <pre>
   * [処理概要]
   *         ・スケジュールの実行時間を比較するためのComparatorクラス実体
   * </pre>
   *
   */
  private final ExecuteTimeComparator comparator = new ExecuteTimeComparator();

  /**
   * <pre>
   * [処理概要]
   *         ・スケジュール実行時間で比較するクラス
   * </pre>
   *
   */
  public final static class ExecuteTimeComparator implements Comparator {

    /**
     * <pre>
     * [処理概要]
     *         ・比較処理。{@link Comparator#compare(Object, Object)}実装
     * </pre>
     * 
     * @param one {@link Object}
     * @param two {@link Object}
     * @return int 比較結果
     *
     */
    @Override
    public final int compare(Object one, Object two) {

      ScheduleInfo info = (ScheduleInfo) one;
      ScheduleInfo next = (ScheduleInfo) two;

      // Comparing directly instead of subtracting avoids overflow when the long difference is
      // turned into an int.
      return info.executeTime == next.executeTime ? 0 : info.executeTime > next.executeTime ? 1 : -1;
    }
  }

  /**
   * <pre>
   * [処理概要]
   *         ・スケジュールリストクラス
   * </pre>
   *
   */
  private final static class ScheduleInfo implements Serializable {

    /**
     * <pre>
     * [処理概要]
     *         ・シリアル値
     * </pre>
     *
     */
    private static final long serialVersionUID = -5104158230199285306L;

    /**
     * <pre>
     * [処理概要]
     *         ・タスクキー
     * </pre>
     *
     */
    String taskKey;

    /**
     * <pre>
     * [処理概要]
     *         ・タスク
     * </pre>
     *
     */
    BaseTask scheduleTask;

    /**
     * <pre>
     * [処理概要]
     *         ・実行時間
     * </pre>
     *
     */
    long executeTime;

    /**
     * <pre>
     * [処理概要]
     *         ・処理間隔(ミリ秒)
     * </pre>
     *
     */
    long intervalMillis;

    /**
     * <pre>
     * [処理概要]
     *         ・コンストラクタ
     * </pre>
     *
     */
    private ScheduleInfo() {
    }

    /**
     * <pre>
     * [処理概要]
     *         ・Objectの判定。実態はtaskKeyの判定。
     * </pre>
     * 
     * @return　true or false
     * 
     */
    @Override
    public final boolean equals(Object o) {

      if (null == o) {

        return false;
      }

      if (!(o instanceof ScheduleInfo)) {

        return false;
      }

      ScheduleInfo value = (ScheduleInfo) o;

      // An entry with a null taskKey equals nothing, not even itself, so remove never matches it.
      if (null == this.taskKey || null == value.taskKey) {

        return false;
      }

      return this.taskKey.equals(value.taskKey);
    }

    /**
     * <pre>
     * [処理概要]
     *         ・ハッシュ値の取得。実態はtaskKeyのハッシュ値。
     * </pre>
     * 
     * @return　ハッシュ値
     * 
     */
    @Override
    public final int hashCode() {

      // The hash uses only taskKey, to match equals.
      return this.taskKey.hashCode();
    }

    /**
     * <pre>
     * [処理概要]
     *         ・ScheduleInfoを文字列化する
     * </pre>
     * 
     * @return　文字列
     * 
     */
    @Override
    public final String toString() {

      StringBuilder b = new StringBuilder();
      b.append("taskKey:").append(taskKey);
      b.append(" scheduleTask:").append(scheduleTask);

      return b.toString();
    }
  }
}
