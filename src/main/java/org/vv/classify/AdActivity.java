/*
 * Shows a banner ad below a subclass's layout, but only once a delay after the build's release
 * time has passed. Subclasses call setContentView as usual. The override sets the layout, then
 * compares BuildConfig.RELEASE_TIME plus DELAY_HOURS with the current time, and calls loadBannerAd
 * only after that point. The banner is held in bv: it is replaced on each load, dropped when the
 * user closes it and destroyed with the activity.
 */
package org.vv.classify;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AdActivity extends BaseActivity {
    private ViewGroup bannerContainer;
    private UnifiedBannerView bv;
    public AdActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // If RELEASE_TIME cannot be parsed, the exception is swallowed and the banner loads
        // anyway. With DELAY_HOURS of 48, a build released at 09:00 shows no banner until 09:00
        // two days later.
        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date dt;
        try {
            dt = sdf.parse(BuildConfig.RELEASE_TIME);
            Calendar gc=Calendar.getInstance();
            gc.setTime(dt);
            gc.add(Calendar.HOUR, BuildConfig.DELAY_HOURS);
            Date now = Calendar.getInstance().getTime();
            if (now.before(gc.getTime())) {
                return;
            }
        } catch (ParseException e) {
        }
        loadBannerAd();
    }

    protected void loadBannerAd() {
        // inflate with a non-null root attaches the ad layout to ll_ad and returns ll_ad itself,
        // so the search for ad_layout runs within that container.
        View layout=getLayoutInflater().inflate(R.layout.ad, findViewById(R.id.ll_ad));
        bannerContainer = layout.findViewById(R.id.ad_layout);
        if (bannerContainer == null) {
            return;
        }
        // A repeated call removes and destroys the previous banner before creating the new one, so
        // bv never leaks an old view into the container.
        if (this.bv != null) {
            bannerContainer.removeView(this.bv);
            this.bv.destroy();
        }
        this.bv = new UnifiedBannerView(this, "YOUR_BANNER_POS_ID", new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onADReceive() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClosed() {
                // Clearing the container and nulling bv here means onDestroy does not destroy this
                // banner a second time.
                bannerContainer.removeAllViews();
                if (bv != null) {
                    bv.destroy();
                    bv = null;
                }
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADOpenOverlay() {
            }

            @Override
            public void onADCloseOverlay() {

            }
        });
        this.bv.setRefresh(30);
        bannerContainer.addView(this.bv);
        this.bv.loadAD();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys whatever banner is still held when the activity ends; bv is null only if none
        // was loaded or the user closed it.
        if (this.bv != null) {
            this.bv.destroy();
        }
    }

}
