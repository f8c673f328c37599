/*
 * A LinearLayout that inflates the progress_dialog layout into itself and exposes its label and
 * progress bar through setText and setProgress. Both constructors run the same inflation, so it
 * works when built in code or from XML.
 */
package lotus.studio.gifcamera.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import lotus.studio.gifcamera.R;

public class GifProgressBar extends LinearLayout {
    TextView label;
    ProgressBar progressBar;

    public GifProgressBar(Context context) {
        super(context);
        initView();
    }

    public GifProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.progress_dialog, this);
        label = (TextView) findViewById(R.id.label);
        progressBar = (ProgressBar) findViewById(R.id.progress);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setText(String text) {
        label.setText(text);
    }

}
