/*
 * Shows a frameless dialog that previews an image from a URL and walks the user through a download
 * in three states: a start button, a progress section and a result message. The host activity must
 * implement the nested listener interface, which receives the button click. The caller sets the
 * preview URL before the view exists, because onViewCreated reads it once to start the image load.
 * The caller then drives the dialog with showDownloadInfo, setProgress, setDownloadResult and
 * close, which all need the views bound in onCreateView.
 */
package com.dorsarix.plus.controllers;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorsarix.plus.R;

/**
 * A dialog with a preview image and confirm button.
 */
public class DownloadDialog extends AppCompatDialogFragment {

    private ImageView previewImage;
    private ProgressBar previewProgress;
    private DownloadDialogListener listener;
    /**
     * Read only in onViewCreated, so changing it after the view is created does not reload the
     * preview.
     */
    private String previewUrl;

    //download progress
    private ProgressBar downloadProgress;
    private LinearLayout downloadButtonSection;
    private LinearLayout infoSection;
    private LinearLayout downloadSection;
    private TextView remainingText;

    //result fields
    private LinearLayout resultSection;
    private TextView resultText;

    /**
     * Specifies which image url must be loaded into the imageView.
     */
    public void setPreviewImage(String urlToLoad) {
        this.previewUrl = urlToLoad;
    }

    /**
     * Despite its name, percentDone is treated as a byte count, like totalSize: 512000 of 1048576
     * fills about half the bar and shows "500 Kb/1024 Kb". Both values are cast to int, so they
     * must fit in an int.
     */
    public void setProgress(long percentDone, long totalSize) {
        downloadProgress.setMax((int) totalSize);
        downloadProgress.setProgress((int) percentDone);
        remainingText.setText(String.format("%d Kb/%d Kb", percentDone / 1024, totalSize / 1024));
    }

    /**
     * Re-enables cancelling at once, then dismisses after delay milliseconds on the view's message
     * queue. With no view, nothing is scheduled and the dialog stays open. The isVisible check
     * skips dismissing a dialog that is no longer shown.
     */
    public void close(long delay) {
        View view = getView();
        setCancelable(true);
        if (null != view) {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        dismiss();
                    }
                }
            }, delay);
        }
    }

    public void showDownloadInfo() {
        // Blocks back-press and outside-touch dismissal while the download runs, and swaps the
        // start button for the progress info.
        setCancelable(false);
        downloadButtonSection.setVisibility(View.GONE);
        infoSection.setVisibility(View.VISIBLE);
    }

    public void setDownloadResult(String resultMessage) {
        // Hides the whole download section, including the progress info, and lets the user close
        // the dialog again.
        downloadSection.setVisibility(View.GONE);
        resultSection.setVisibility(View.VISIBLE);
        resultText.setText(resultMessage);
        setCancelable(true);
    }


    public interface DownloadDialogListener {
        void onStartDownloadClick();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses no frame, so the look of the dialog comes from the CustomDialog style and the
        // layout.
        setStyle(STYLE_NO_FRAME, R.style.CustomDialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast when the host lacks the listener interface, because later code casts the
        // listener to Activity for the image load and calls it on click.
        if (!(activity instanceof DownloadDialogListener)) {
            dismiss();
            throw new ClassCastException("The parent activity must implement DownloadDialogListener");
        }
        listener = (DownloadDialogListener) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_preview_stickers, container);
        previewImage = (ImageView) view.findViewById(R.id.ivPreviewImage);
        previewProgress = (ProgressBar) view.findViewById(R.id.progressBar);

        //progress elements
        downloadProgress = (ProgressBar) view.findViewById(R.id.pbDownload);
        downloadSection = (LinearLayout) view.findViewById(R.id.llDownloadSection);
        downloadButtonSection = (LinearLayout) view.findViewById(R.id.llButtonDownload);
        infoSection = (LinearLayout) view.findViewById(R.id.llDownloadInfo);
        remainingText = (TextView) view.findViewById(R.id.tvRemaining);
        resultSection = (LinearLayout) view.findViewById(R.id.llDownloadResult);
        resultText = (TextView) view.findViewById(R.id.tvResult);

        // Each tap calls the host again, for as long as the button section stays visible.
        downloadButtonSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onStartDownloadClick();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // Uses the listener, which is the host activity, as the image loader's context. If
            // loading fails, the launcher icon is shown instead.
            Glide.with((Activity) listener)
                    .load(previewUrl)
                    .error(R.mipmap.ic_launcher)
                    .listener(new RequestListener() {
                        @Override
                        public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                            return hideProgressAfterLoad(e, (String) model, target, isFirstResource);
                        }

                        @Override
                        public boolean onResourceReady(Object resource,
                                                       Object model,
                                                       Target target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            return hideProgressAfterLoad((GlideDrawable) resource, (String) model, target, isFromMemoryCache, isFirstResource);
                        }

                        public boolean hideProgressAfterLoad(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Hides the spinner whether loading fails or succeeds. Returning false
                            // lets the loader still put the error image or the loaded image into
                            // the view.
                            previewProgress.setVisibility(View.INVISIBLE);
                            return false;
                        }

                        public boolean hideProgressAfterLoad(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            previewProgress.setVisibility(View.INVISIBLE);
                            return false;
                        }
                    })
                    .into(previewImage);
        }
    }
}
