/*
 * A LinearLayout that shows a site link's title and, when tapped, opens the link in a browser. All
 * four constructors inflate site_link_layout into this view and bind Title, but only the SiteLink
 * constructor sets the text and the click handler. On a tap, a relative link is joined to the
 * configured base site URL. Links outside that base open directly; links inside it are URL-encoded
 * and sent to getSSOUrlFromUrl, and the browser opens the returned URL or, if the request fails,
 * the unencoded absolute URL.
 */
package seltavan.app.mainui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.model.ConfigurationSingleton;

import io.reactivex.functions.Consumer;

import seltavan.app.R;
import seltavan.app.common.BaseActivity;
import seltavan.app.model.jsonclasses.SiteLink;
import seltavan.app.model.jsonclasses.Url;
import seltavan.app.model.retrofit.RetrofitSingleton;
import seltavan.app.model.services.CommonService;

import java.net.URLEncoder;

public class SiteLinkLayout extends LinearLayout {

    /**
     * Filled by ButterKnife.bind in either initView and null before that.
     */
    @BindView(R.id.siteLinkTitle)
    TextView Title;

    /**
     * Stays null for views made by the three standard constructors, which then show no title and
     * ignore taps.
     */
    private  SiteLink siteLink;

    public SiteLinkLayout(Context context) {
        super(context);
        initView(context);
    }

    public SiteLinkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SiteLinkLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public SiteLinkLayout(Context context , SiteLink link){
        super(context);
        initView(link);
    }

    private void initView(SiteLink link){
        View.inflate(getContext(), R.layout.site_link_layout, this);
        ButterKnife.bind(this, this);

        siteLink =link;
        // With a null link the layout is inflated but gets no text, focus or click listener.
        if(siteLink==null)
            return;

        setFocusable(true);
        Title.setText(link.getTitle());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    String url = siteLink.getUrl();
                    Uri parse = Uri.parse(url);
                    String uri = parse.toString();
                    // Example: with a base B, the link "news/1" becomes B + "/news/1", while
                    // "/news/1" is appended without adding another slash.
                    if(parse.isRelative()){
                        String site = ConfigurationSingleton.getInstance().getBaseSiteUrl();
                        uri = site + (parse.toString().startsWith("/") ? "" : "/") + parse.toString();
                    }
                    // Links outside the own site open directly, the others through a single sign-on URL
                    if (!uri.startsWith(ConfigurationSingleton.getInstance().getBaseSiteUrl())) {
                        // Passes the link as stored, which is already absolute here, because a
                        // relative link was prefixed with the base and cannot fail this test.
                        launchInBrowser(SiteLinkLayout.this, siteLink.getUrl());
                        return;
                    }
                    url=uri;
                    // An invalid URL ends the tap silently, with no browser and no request.
                    if(!URLUtil.isValidUrl(url))
                            return;
                    try {
                        // If encoding throws, the unencoded URL is kept and still sent to the
                        // service.
                        url = URLEncoder.encode(url, "utf-8");
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    // Kept apart because url may now hold the encoded form, which is not something
                    // to open directly.
                    final String fallbackUrl = uri;
                    // Both consumers open a browser, so a link on the own site opens either
                    // through the returned sign-on URL or through the plain one.
                    RetrofitSingleton.getAuth().create(CommonService.class).getSSOUrlFromUrl(url).subscribe(new Consumer<Url>() {
                        @Override
                        public void accept(Url result) throws Exception {
                            launchInBrowser(SiteLinkLayout.this, result.getUrl());
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            launchInBrowser(SiteLinkLayout.this, fallbackUrl);
                        }
                    });

                } catch (Exception ex) {
                    // Any exception during the tap, such as startActivity failing on the direct
                    // path, is printed and the tap is ignored.
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Forwards to the private openInBrowser, so the anonymous listeners call it with
     * SiteLinkLayout.this.
     */
    public static void launchInBrowser(SiteLinkLayout siteLinkLayout, String url) {
        siteLinkLayout.openInBrowser(url);
    }

    private void openInBrowser(String url) {
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The analytics screen name is sent before startActivity, so it is recorded even if no
        // activity can handle the intent.
        BaseActivity.setAnalyticsScreenNameAndSend("Open-Site-link");
        getContext().startActivity(launchBrowser);
    }

    /**
     * Used by the three standard constructors; it only inflates and binds, leaving siteLink null.
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.site_link_layout, this);
        ButterKnife.bind(this, this);
    }

}
