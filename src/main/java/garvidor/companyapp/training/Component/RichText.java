/*
 * Renders HTML into the text view and makes each embedded picture tappable. setRichText parses the
 * HTML with an image getter that records each img's src in order, together with the drawable
 * loadPicture made for it. It then lays a ClickableSpan over every ImageSpan; the span's position
 * is the index of that span's drawable. loadPicture hands back a placeholder at once and swaps in
 * the downloaded bitmap when its PictureLoader finishes, then re-sets the text so the new size is
 * laid out. Act_ShowPic_adpter uses PictureLoader on its own as well.
 */
package garvidor.companyapp.training.Component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.text.HtmlCompat;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

//a TextView that shows HTML with its pictures, each loaded from its src, and tells a listener which one was tapped
public class RichText extends AppCompatTextView {

    public interface OnRichTextImageClickListener {
        void imageClicked(List<String> imageUrls, int position);
    }

    public RichText(Context context) {
        super(context);
    }

    public RichText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRichText(String html, final OnRichTextImageClickListener listener) {
        final List<String> imageUrls = new ArrayList<>();
        final List<Drawable> pictures = new ArrayList<>();
        SpannableStringBuilder text = new SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable picture = loadPicture(source);
                imageUrls.add(source);
                pictures.add(picture);
                return picture;
            }
        }, null));

        for (ImageSpan image : text.getSpans(0, text.length(), ImageSpan.class)) {
            // indexOf compares drawables by identity, since Drawable does not override equals;
            // each img gets its own drawable even when srcs repeat. For example, with three imgs
            // the spans get positions 0, 1 and 2, and tapping the second calls
            // imageClicked(allThreeSrcs, 1).
            final int position = pictures.indexOf(image.getDrawable());
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The listener gets the full list of srcs, including those whose picture never
                    // loaded.
                    listener.imageClicked(imageUrls, position);
                }
            }, text.getSpanStart(image), text.getSpanEnd(image), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        // Without a LinkMovementMethod, ClickableSpans in a TextView get no taps.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    //a grey placeholder until the picture is loaded, or when it can't be
    private Drawable loadPicture(String source) {
        final LevelListDrawable picture = new LevelListDrawable();
        // The placeholder is 64 dp square, for example 128 px at a density of 2.0.
        int size = (int) (64 * getResources().getDisplayMetrics().density);
        // Level 0 is the drawable's starting level, so the grey square shows first.
        picture.addLevel(0, 0, new ColorDrawable(Color.LTGRAY));
        picture.setBounds(0, 0, size, size);
        new PictureLoader() {
            @Override
            public void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    BitmapDrawable loaded = new BitmapDrawable(getResources(), bitmap);
                    picture.addLevel(1, 1, loaded);
                    picture.setLevel(1);
                    // The bounds take the bitmap's own size, so the span grows or shrinks to fit
                    // the picture.
                    picture.setBounds(0, 0, loaded.getIntrinsicWidth(), loaded.getIntrinsicHeight());
                    // An ImageSpan's size is measured at layout, so setting the same text again
                    // forces a fresh layout that picks up the new bounds.
                    setText(getText());
                }
            }
        }.execute(source);
        return picture;
    }

    //loads a picture from its link in the background; null when it can't be had
    public static class PictureLoader extends AsyncTask<String, String, Bitmap> {
        @Override
        public Bitmap doInBackground(String... aurl) {
            try (InputStream input = new URL(aurl[0]).openStream()) {
                // decodeStream gives null for data it can't decode, and any exception while
                // opening or reading also ends in null.
                return BitmapFactory.decodeStream(input);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
