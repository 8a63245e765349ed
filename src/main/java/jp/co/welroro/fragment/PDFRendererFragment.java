/*
 * Downloads the PDF at the URL passed in the arguments into one fixed file in app storage, then
 * shows one page at a time as a bitmap in a zoomable PhotoView, with buttons to step between
 * pages. The layout listener records the container size once, and each page render sizes its
 * bitmap from that size. Each page change reopens the file and closes it again. Pausing or
 * stopping cancels an unfinished download and flags it to restart on resume, while currentPage is
 * kept.
 */
package jp.co.welroro.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.welroro.R;
import jp.co.welroro.util.AsyncFileDownload;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PDFRendererFragment extends BaseFragment implements View.OnClickListener {

    private static final String EXTRA_URL = "url_param";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SCREEN = "screen_name";

    private String mUrlParam = "";
    private String mTitle = "";
    private String mScreen;
    private RelativeLayout mainLayout;
    private PhotoView pdfImageView;
    private RelativeLayout buttonPanel;
    private ImageButton nextButton;
    private ImageButton forwardButton;
    private TextView pageText;
    /**
     * Zero-based index of the shown page; totalPage is refreshed from the renderer on every
     * render.
     */
    private int currentPage;
    private int totalPage;
    /**
     * Zero until the first global layout; the layout listener sets them only once.
     */
    private int viewWidth;
    private int viewHeight;

    private AsyncFileDownload asyncfiledownload;
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    /**
     * Set only after a successful download; downloadFinished is set by any callback, success or
     * failure.
     */
    private File pdfFile = null;
    private boolean downloadFinished = false;
    private boolean reloadOnResume = false;

    /**
     * The arguments Bundle is kept by the framework when the fragment is recreated, which is why
     * onCreate reads the values back from it.
     */
    public static PDFRendererFragment newInstance(String url, String title,String screenName) {
        PDFRendererFragment fragment = new PDFRendererFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_URL, url);
        args.putString(EXTRA_TITLE, title);
        args.putString(EXTRA_SCREEN,screenName);
        fragment.setArguments(args);
        return fragment;
    }

    public PDFRendererFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mUrlParam = getArguments().getString(EXTRA_URL);
            mTitle = getArguments().getString(EXTRA_TITLE);
            mScreen = getArguments().getString(EXTRA_SCREEN, null);
        }
    }

    @Override()
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pdf_renderer, container, false);
        mainLayout = view.findViewById(R.id.main_layout);
        pdfImageView = view.findViewById(R.id.pdf_image);
        buttonPanel = view.findViewById(R.id.button_panel);
        forwardButton = view.findViewById(R.id.forward_button);
        nextButton = view.findViewById(R.id.next_button);
        pageText = view.findViewById(R.id.page_text);

        // With a null or empty title, the whole title container is hidden.
        if (mTitle != null && mTitle.length() > 0) {
            TextView tv_title = view.findViewById(R.id.tv_title);
            tv_title.setText(mTitle);
        } else {
            view.findViewById(R.id.title_container).setVisibility(View.GONE);
        }

        pdfImageView.setMaximumScale(10f);

        pdfImageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                // A one-page document ignores taps, so the navigation panel stays as it is.
                if (totalPage == 1) {
                    return;
                }
                buttonPanel.setVisibility(buttonPanel.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        forwardButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewWidth = mainLayout.getWidth();
                viewHeight = mainLayout.getHeight();
                // Removing itself keeps the first measured size; later layouts do not update
                // viewWidth or viewHeight.
                mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
            }
        };
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        // The listener is registered before the download starts.
        initFileLoader();
        return view;
    }

    private void initFileLoader() {
        File filesDir = getActivity().getFilesDir();
        File downloadDir = new File(filesDir.getAbsolutePath() + "/EvergreenFolder");
        if (!downloadDir.exists()) {
            // A failed mkdir only shows a toast; the download is still started into the same path.
            if (!downloadDir.mkdir()) {
                showToast(getString(R.string.directory_error));
            }
        }
        showProgress();
        // Every load writes the same file name, so it replaces the previous download.
        final File outputFile = new File(downloadDir, "pdfImage.pdf");
        asyncfiledownload = new AsyncFileDownload(getActivity(), mUrlParam, outputFile);
        asyncfiledownload.setOnCallBack(new AsyncFileDownload.CallBackTask() {
            @Override
            public void CallBack(Boolean result) {
                super.CallBack(result);
                // Because this is set on failure as well, a failed download is not restarted by
                // onResume.
                downloadFinished = true;
                // A failed download is not rendered, since the shared file may be stale or partial.
                if (result == null || !result) {
                    dismissProgress();
                    return;
                }
                pdfFile = outputFile;
                setPdfImage();
                dismissProgress();
            }
        });
        asyncfiledownload.execute();
    }

    private void setPdfImage() {

        // PdfRenderer exists only from API 21, so older devices show nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        ParcelFileDescriptor parcelFileDescriptor = null;
        PdfRenderer pdfRenderer = null;
        PdfRenderer.Page page = null;
        try {
            parcelFileDescriptor =
                    ParcelFileDescriptor.open(pdfFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(parcelFileDescriptor);
            totalPage = pdfRenderer.getPageCount();
            // For example, the first page of five shows "1/5".
            pageText.setText((currentPage + 1) + "/" + totalPage);
            if (totalPage > 1) {
                buttonPanel.setVisibility(View.VISIBLE);
            }
            forwardButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
            // On the first page the back button is hidden, and otherwise on the last page the next
            // button is hidden. With one page, only the back button is hidden.
            if (currentPage == 0) {
                forwardButton.setVisibility(View.INVISIBLE);
            } else if (currentPage >= totalPage - 1) {
                nextButton.setVisibility(View.INVISIBLE);
            }
            page = pdfRenderer.openPage(currentPage);
            float iw = page.getWidth();
            float ih = page.getHeight();
            //view幅
            int vw = viewWidth;
            //view高さ
            int vh = viewHeight;
            //幅がどれだけ(倍)に拡大されているか
            float wr = vw / iw;
            //高さがどれだけ(倍)に拡大されているか
            float hr = vh / ih;
            //拡大写真幅
            int w = vw;
            //拡大写真高さ
            int h = vh;
            //拡大の割合が少ないほう（拡大後にviewの幅か高さのどちらかにぴったりはまる）にあわせ、もう片方ははみ出すようにサイズを計算する
            if (wr <= hr) {
                // The page is fitted by the smaller ratio. For example, a 1080x1920 view and a
                // 612x792 page give wr≈1.765 and hr≈2.424, so w stays 1080 and h = ceil(792*1.765)
                // = 1398.
                h = (int) Math.ceil(ih * wr);
            } else {
                w = (int) Math.ceil(iw * hr);
            }
            // Rendering at twice the fitted size keeps detail when zooming in. In the example
            // above the bitmap is 2160x2796.
            int scale = 2;  //もとの画像から何倍にして表示するか
            // ARGB_8888 uses 4 bytes per pixel, about 24 MB for 2160x2796.
            Bitmap bitmapPDF = Bitmap.createBitmap(w * scale, h * scale, Bitmap.Config.ARGB_8888);

            page.render(bitmapPDF, new Rect(0, 0, w * scale, h * scale), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pdfImageView.setImageBitmap(bitmapPDF);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // If the view was not measured yet, w and h are zero, createBitmap throws
            // IllegalArgumentException, and the exception is only logged here.
            e.printStackTrace();
        } catch (OutOfMemoryError oom) {
            // The dialog's only button leaves this screen.
            showErrorDialog(getString(R.string.memory_error_message));
            oom.printStackTrace();
        } finally {
            // Runs on every path, so the descriptor, page and renderer opened for this render are
            // closed.
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (page != null) {
                page.close();
            }
            if (pdfRenderer != null) {
                pdfRenderer.close();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Called from both onPause and onStop. The second call only repeats the cancel.
        cancelLoad();
    }

    @Override
    public void onStop() {
        super.onStop();
        cancelLoad();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This button steps back a page. It does nothing on the first page.
            case R.id.forward_button:
                if (currentPage == 0) {
                    break;
                }
                showProgress(1L);
                currentPage--;
                setPdfImage();
                break;
            case R.id.next_button:
                // Does nothing on the last page. totalPage is zero before the first render, so the
                // check also blocks paging before that.
                if (currentPage >= totalPage - 1) {
                    break;
                }
                showProgress(1L);
                currentPage++;
                setPdfImage();
                break;
        }
    }

    private void cancelLoad() {
        if (asyncfiledownload != null) {
            // A download that already called back is not restarted on resume.
            if (!downloadFinished) {
                reloadOnResume = true;
            }
            asyncfiledownload.cancel(true);
            dismissProgress();
        }
    }

    private void showErrorDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.dialog_title_confirm))
                .setMessage(message)
                .setPositiveButton(getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog cannot be cancelled, so this button is its only way out, and
                        // it pops this fragment off the back stack.
                        getFragmentManager().popBackStack();
                    }
                })
                .setCancelable(false)
                .show();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mScreen != null) {
            sendFirebaseLogEventForScreens(getActivity(), mScreen);
        }
        // The flag is cleared before reloading, so each cancelled download restarts only once per
        // resume. initFileLoader builds a new downloader.
        if (reloadOnResume) {
            reloadOnResume = false;
            initFileLoader();
        }
    }
}
