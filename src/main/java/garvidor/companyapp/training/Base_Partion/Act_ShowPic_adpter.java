/*
 * Shows a row of pictures, one per swipeable page, starting at a chosen page. It reads three
 * intent extras: the img_url list, the page count img_count, which defaults to the list's size,
 * and the start page img_position, which defaults to 0. The pager's adapter makes a fresh
 * ImageView for each page it needs and adds it to the pager. It then starts a
 * RichText.PictureLoader that sets the bitmap on that view once the download finishes. Pages the
 * pager drops are removed again.
 */
package garvidor.companyapp.training.Base_Partion;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import garvidor.companyapp.training.Component.RichText;
import garvidor.companyapp.training.R;

//shows the pictures of img_url from img_position on, one a page
public class Act_ShowPic_adpter extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_pic);
        final ArrayList<String> imageUrls = getIntent().getStringArrayListExtra("img_url");
        final int imageCount = getIntent().getIntExtra("img_count", imageUrls.size());

        ViewPager vpPic = findViewById(R.id.vpPic);
        vpPic.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its own ImageView, as returned by instantiateItem, so
                // the match is by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ImageView imgPic = new ImageView(container.getContext());
                // The pager expects the page to be attached to the container before
                // instantiateItem returns.
                container.addView(imgPic);
                new RichText.PictureLoader() {
                    @Override
                    public void onPostExecute(Bitmap bitmap) {
                        // A failed load gives null here, which leaves that page blank.
                        imgPic.setImageBitmap(bitmap);
                    }
                }.execute(imageUrls.get(position));
                return imgPic;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // This comes after setAdapter, since the pager ignores a current item set while it has no
        // adapter.
        vpPic.setCurrentItem(getIntent().getIntExtra("img_position", 0));
    }
}
