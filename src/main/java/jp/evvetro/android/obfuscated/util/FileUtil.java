/*
 * Provides text file helpers that work with a directory path and a file name. The two are joined
 * by plain string concatenation, so dirPath must end with a separator. Every public method is
 * static synchronized, so calls on the class lock never overlap. findLineInFile memory-maps a
 * file, decodes it as UTF-8 and returns the first line that matches a regex. The line editors read
 * the whole file through a BufferedReader, rebuild it with "\n" endings, and rewrite it through
 * writeText.
 */
package jp.evvetro.android.obfuscated.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ファイル・ストリーミング処理の補助クラスです.
 */
public final class FileUtil {

    private static final Charset utf8Charset = Charset.forName("UTF-8");
    /**
     * This decoder is shared across calls. Only findFirstMatchingLine uses it, and that method is
     * reached only through the class-synchronized findLineInFile.
     */
    private static final CharsetDecoder decoder =  utf8Charset.newDecoder();

    /**
     * Matches one line together with its \n or \r\n terminator. Text after the last newline has no
     * terminator and is matched on its own as the final line.
     */
    private static final Pattern lineWithNewlinePattern = Pattern.compile(".*\r?\n|.+\\z");

    /**
     * アプリ内ストレージのルートパスを取得します.
     * @param context コンテキスト
     * @param dirName ルートパス配下のフォルダパス
     * @return アプリ内ストレージを加味したフルパス
     */
    public static String getDataDirPath(Context context, String dirName) {
        // The path is a plain concatenation, so dirName should start with a separator. For
        // example, dataDir "/data/app" with "/logs/" gives "/data/app/logs/".
        return context.getApplicationInfo().dataDir + dirName;
    }

    /**
     * 指定したファイルフルパスを読み込み、正規表現にマッチした結果の文字列を取得します.
     * @param context コンテキスト
     * @param fileName ファイル名
     * @param dirPath ディレクトリのフルパス
     * @param regMatchText 正規表現文字列
     * @return 正規表現にマッチした結果
     */
    public synchronized static String findLineInFile(Context context, String fileName, String dirPath, String regMatchText) {
        // Returns null for a null or empty argument, and also when the file is missing, is a
        // directory, or is unreadable.
        if (TextUtils.isEmpty(regMatchText) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
            return null;
        }
        String fullPath = dirPath + fileName;
        File file = new File(fullPath);
        if (!file.exists() || !file.isFile() || !file.canRead()) {
            return null;
        }
        String line = null;

        // An invalid regex throws PatternSyntaxException to the caller, because nothing here
        // catches it.
        Pattern pattern = Pattern.compile(regMatchText);
        line = findFirstMatchingLine(file, pattern);
        return line;
    }

    /**
     * 指定したファイルフルパスを読み込み、正規表現にマッチした結果の文字列を取得します.
     * @param file ファイルオブジェクト
     * @param pattern 正規表現のパターン
     * @return ファイルの各行について正規表現にマッチした行、クローズに失敗した場合は {@code null}
     */
    private static String findFirstMatchingLine(File file, Pattern pattern) {
        FileInputStream fis = null;
        FileChannel channel = null;
        String line = null;
        try {
            fis = new FileInputStream(file);
            channel = fis.getChannel();
            int fileLength = (int)channel.size();
            MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_ONLY, 0, fileLength);
            // The default decoder reports bad UTF-8 as a CharacterCodingException, which is an
            // IOException. The catch below then turns it into a null result.
            CharBuffer chars = decoder.decode(byteBuffer);
            line = findFirstMatch(chars, pattern);
        } catch(IOException ex) {
            // 処理を意図的に終了します
        } finally {
            // A failed close discards a line that was already found. If opening the stream failed,
            // channel is null and the NullPointerException lands in this catch, which also yields
            // null.
            try {
                channel.close();
                fis.close();
            } catch (Exception e) {
                line = null;
            }
        }
        return line;
    }

    /**
     * 外部ストレージストレージの配下である文字列をフォルダ階層として結合します.
     *
     * @param dirPath ファイルパス or ファイルフォルダパス
     * @return 外部ストレージのどこにあるか確認できるパス
     */
    public static String getExternalStoragePath(String dirPath) {
        // Returns null when the primary external storage is not emulated. Otherwise it returns the
        // storage root with dirPath appended as given.
        if (Environment.isExternalStorageEmulated()) {
            String rootSD = Environment.getExternalStorageDirectory().getPath();
            return rootSD + dirPath;
        }
        return null;
    }

    /**
     * 解析した文字列の各行が指定したパターンにマッチするかどうかを判定します.
     * @param charBuffer テキスト
     * @param pattern 正規表現のパターン
     * @return マッチした行の文字列
     */
    private static String findFirstMatch(CharBuffer charBuffer, Pattern pattern) {
        // Splits the text into lines that keep their terminators, and reuses a single Matcher
        // through reset. The returned line therefore includes its "\n" or "\r\n".
        Matcher lineMatcher = lineWithNewlinePattern.matcher(charBuffer);
        Matcher textMatcher = null;
        while (lineMatcher.find()) {
            String line = lineMatcher.group();
            if (textMatcher == null) {
                textMatcher = pattern.matcher(line);
            }
            else {
                textMatcher.reset(line);
            }
            // Uses find, not matches, so the pattern may hit anywhere in the line. For
            // "key=1\nother\n" and pattern "key", it returns "key=1\n".
            if (textMatcher.find()) {
                return line;
            }
            // Stops once a line ends exactly at the end of the buffer, because no text is left to
            // scan.
            if (lineMatcher.end() == charBuffer.limit()) {
                break;
            }
        }
        return null;
    }

    /**
     * テキストファイルのパスを指定し、ファイルの内容を行の単位でString配列として読み込む
     * @param fileName ファイル名
     * @param dirPath ファイルのディレクトリパス
     * @return ファイル内容の行をString配列にしたもの、読み込みに失敗した場合は {@code null}
     */
    public synchronized static List<String> readLines(String fileName, String dirPath) {
        // Null or empty arguments, or a missing or non-regular file, give null. Empty lines are
        // left out of the list, so list positions differ from file line numbers when blank lines
        // exist.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
            return null;
        }
        String fullPath = dirPath + fileName;
        File file = new File(fullPath);
        if (!file.exists() || !file.isFile()) {
            return null;
        }
        List<String> content = new ArrayList<String>();
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        String line;
        try {
            fis = new FileInputStream(file);
            // Uses the platform default charset, unlike the UTF-8 decoding in findLineInFile.
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                if (!TextUtils.isEmpty(line)) {
                    content.add(line);
                }
            }
        } catch (Exception e) {
            // 処理を意図的に終了します
            content = null;
        } finally {
            try {
                // If opening failed, br is null. The NullPointerException is caught here and the
                // result becomes null.
                br.close();
                isr.close();
                fis.close();
            } catch (Exception e) {
                content = null;
            }
        }
        return content;
    }

    /**
     * 指定したファイル名を削除します.
     * @param context コンテキスト
     * @param fileName ファイル名
     * @param dirPath ディレクトリパス
     * @return 完全に削除できた場合 {@code true}
     */
    public synchronized static boolean deleteFile(Context context, String fileName, String dirPath) {
        if (context == null) {
            return false;
        }
        // Returns false for a null context, empty arguments, or a missing file. Otherwise it
        // returns the result of File.delete.
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
            return  false;
        }
        File file = new File(dirPath + fileName);
        if (!file.exists()) {
            return  false;
        }
        return file.delete();
    }

    /**
     * ファイルの中身にある文字列を差し替えます.
     * @param context
     * @param fileName ファイル名
     * @param dirPath そのファイルの保存先ディレクトリパス
     * @param key テキストファイルの中にあって、検索対象のキーワード（文字列）
     * @param replaceText 置き換えるテキスト
     * @return 置き換えに成功した場合に {@code true}
     */
    public synchronized static boolean replaceLine(Context context, String fileName, String dirPath, String key, String replaceText) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath) || TextUtils.isEmpty(key)) {
            return false;
        }
        File file = new File(dirPath + fileName);
        if (!file.exists() || !file.isFile() || !file.canWrite() || !file.canRead()) {
            return false;
        }
        StringBuffer sb = new StringBuffer("");
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // This is a plain substring test, not a regex. Every line containing key is
                // replaced whole. For example, "a=1\nb=2" with key "a=" and replaceText "a=3"
                // becomes "a=3\nb=2\n".
                if (line.contains(key)) {
                    sb.append(replaceText);
                } else {
                    sb.append(line);
                }
                // Every line is rewritten with "\n", so "\r\n" endings become "\n" and a last line
                // without a terminator gains one.
                sb.append("\n");
            }
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                br.close();
                isr.close();
                fis.close();
            } catch (Exception e) {
                // If closing fails, this return replaces the normal path, so the file is left
                // unwritten.
                return false;
            }
        }
        // Truncates the file and rewrites it with the rebuilt text.
        return writeText(dirPath + fileName, sb.toString(), false);
    }

    /**
     * テキストファイルの末尾に文字列を追記します.
     * @param context
     * @param fileName ファイル名
     * @param dirPath ファイルのディレクトリパス
     * @param appendString 追記する文字列 末尾に自動で \n が付与されます
     * @param append 追記モードの場合, true
     * @return 追記に成功した場合に {@code true}
     */
    public synchronized static boolean appendLine(Context context, String fileName, String dirPath, String appendString, boolean append) {
        // fileName is not checked here. An empty name writes to dirPath itself, which fails in
        // writeText and returns false.
        if (TextUtils.isEmpty(appendString) || context == null || TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File dirFile = new File(dirPath);
        if (!dirFile.exists()) {
            // The result of mkdirs is ignored. If the directory still does not exist, writeText
            // fails to open the file and returns false.
            dirFile.mkdirs();
        }

        String appendStringLine = appendString + "\n";
        // When append is false, the file is replaced by this single line.
        return writeText(dirPath + fileName, appendStringLine, append);
    }

    /**
     * テキストファイルにおける、指定した行番号の文字列を除外します
     * @param context
     * @param fileName ファイル名
     * @param dirPath そのファイルの保存先ディレクトリパス
     * @param indexList 除外したい文字列の行番号
     * @return 置き換えに成功した場合に {@code true}
     */
    public synchronized static boolean removeLinesByIndex(Context context, String fileName, String dirPath, List<Integer> indexList) {
        if (TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File file = new File(dirPath + fileName);
        if (!file.exists() || !file.isFile() || !file.canWrite() || !file.canRead()) {
            return false;
        }
        StringBuffer sb = new StringBuffer("");
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line = null;
            int i = 0;
            // Indices are zero-based and count every line, including blank ones. For example, [0,
            // 2] on "a\nb\nc\nd" leaves "b\nd\n". Duplicate or out-of-range indices have no extra
            // effect. indexList must be non-null, because only IOException is caught.
            while ((line = br.readLine()) != null) {
                boolean contain = false;
                for (Integer index: indexList) {
                    if (i == index) {
                        contain = true;
                    }
                }
                if (!contain) {
                    sb.append(line);
                    sb.append("\n");
                }
                i++;
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                br.close();
                isr.close();
                fis.close();
            } catch (Exception e) {
                return false;
            }
        }
        return writeText(dirPath + fileName, sb.toString(), false);
    }

    /**
     * テキストファイルを保存します.
     * @param path テキストが保存されるパス
     * @param outputString 追記する文字列
     * @param append 追記モードの場合, true
     * @return 追記に成功した場合に {@code true}
     */
    private static boolean writeText(String path, String outputString, boolean append) {
        FileOutputStream fos = null;
        try {
            // The second argument chooses between appending and truncating. getBytes uses the
            // platform default charset.
            fos = new FileOutputStream(path, append);
            fos.write(outputString.getBytes());
            fos.flush();
        } catch (FileNotFoundException e) {
            try {
                // If opening failed, fos is null, so this close throws and the method returns
                // false. The finally block then also returns false.
                fos.close();
            } catch (Exception ex) {
                return false;
            }
            return false;
        } catch (IOException e) {
            try {
                fos.close();
            } catch (Exception ex) {
                return false;
            }
            return false;
        } finally {
            try {
                // Runs on the success path too. A failed close here overrides the true result with
                // false.
                fos.close();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * テキストファイルにおける、指定した文字列を除外します
     * @param context
     * @param fileName ファイル名
     * @param dirPath そのファイルの保存先ディレクトリパス
     * @param key 除外したい文字列
     * @return 置き換えに成功した場合に {@code true}
     */
    public synchronized static boolean removeLinesContaining(Context context, String fileName, String dirPath, String key) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(fileName) || TextUtils.isEmpty(dirPath)) {
            return false;
        }
        File file = new File(dirPath + fileName);
        if (!file.exists() || !file.isFile() || !file.canWrite() || !file.canRead()) {
            return false;
        }
        StringBuffer sb = new StringBuffer("");
        FileInputStream fis = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            fis = new FileInputStream(file);
            isr = new InputStreamReader(fis);
            br = new BufferedReader(isr);
            String line = null;
            while ((line = br.readLine()) != null) {
                // Drops every line containing key as a substring. For example, key "x" on
                // "ax\nb\nxc" leaves "b\n".
                if (!line.contains(key)) {
                    sb.append(line);
                    sb.append("\n");
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            try {
                br.close();
                isr.close();
                fis.close();
            } catch (Exception e) {
                return false;
            }
        }
        return writeText(dirPath + fileName, sb.toString(), false);
    }
}
