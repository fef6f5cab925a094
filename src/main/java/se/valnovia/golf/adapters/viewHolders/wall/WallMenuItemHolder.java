/*
 * Fills one tile of the wall menu from a WallMenuItem and makes the tile open the matching screen.
 * The constructor binds the annotated view fields through ButterKnife and keeps the context. bind
 * later uses that context for strings, for Picasso and as the MainActivity that performs
 * navigation. bind picks one of three layouts by item type: fields and golf card show a status
 * row, while booking hides it. The golf card row shows the active or inactive badge according to
 * whether the user's card is valid.
 */
package se.valnovia.golf.adapters.viewHolders.wall;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;

import se.valnovia.golf.R;
import se.valnovia.golf.activities.MainActivity;
import se.valnovia.golf.adapters.viewHolders.BaseViewHolder;
import se.valnovia.golf.custom_views.Roboto_Black_Text_View;
import se.valnovia.golf.custom_views.Roboto_Bold_Text_View;
import se.valnovia.golf.custom_views.Roboto_Regular_Text_View;
import se.valnovia.golf.fragments.BookingFragment;
import se.valnovia.golf.fragments.GolfcardFragment;
import se.valnovia.golf.fragments.MapFragment;
import se.valnovia.golf.models.WallMenuItem;
import se.valnovia.golf.utils.UserUtils;

public class WallMenuItemHolder extends BaseViewHolder {

    @BindView(R.id.tile_show)
    RelativeLayout mShowContainer;

    @BindView(R.id.tile_show_icon_container)
    FrameLayout mIconContainer;

    @BindView(R.id.tile_show_icon)
    ImageView mIconImageView;

    @BindView(R.id.tile_show_content_title)
    Roboto_Black_Text_View mTitleTextView;

    @BindView(R.id.tile_show_status)
    LinearLayout mMainStatusContainer;

    @BindView(R.id.golfcard_status_label)
    Roboto_Regular_Text_View regularStatusLabel;

    @BindView(R.id.golfcard_bold_status_label)
    Roboto_Bold_Text_View boldStatusLabel;

    @BindView(R.id.golfcard_status_active_container)
    LinearLayout mActiveGolfcardStatus;

    @BindView(R.id.golfcard_status_inactive_container)
    LinearLayout mInactiveGolfcardStatus;

    /**
     * Must be a MainActivity for the click listeners to work, since each listener casts it to
     * navigate.
     */
    Context mContext;

    public WallMenuItemHolder(Context context, View view) {
        super(view);
        // Binding happens before any field is used, and bind relies on every annotated view having
        // been set here.
        ButterKnife.bind(this, view);
        mContext = context;
    }

    @Override
    public void bind(Object item, int position) {
        // An argument that is not a WallMenuItem throws ClassCastException here, and a null item
        // leaves the tile as it was last bound.
        WallMenuItem wallMenuItem = (WallMenuItem) item;
        if (wallMenuItem != null) {
            // Holders are reused for other positions, so each case sets visibility, text and
            // listener again rather than relying on defaults. A type not handled here leaves the
            // previous tile content in place.
            switch (wallMenuItem.getWallMenuItemType()) {
                case fields:
                    mIconContainer.setBackgroundResource(R.drawable.menu_article_fields);
                    setIcon(R.drawable.icon_baner);
                    mTitleTextView.setText(mContext.getText(R.string.fields));

                    mMainStatusContainer.setVisibility(View.VISIBLE);
                    regularStatusLabel.setVisibility(View.GONE);
                    // The text is set even though the label is hidden, so the label carries the
                    // courses caption if it is ever made visible.
                    regularStatusLabel.setText(mContext.getText(R.string.golf_courses));
                    boldStatusLabel.setVisibility(View.GONE);

                    mActiveGolfcardStatus.setVisibility(View.GONE);
                    mInactiveGolfcardStatus.setVisibility(View.GONE);

                    // Setting a new listener replaces the one from an earlier bind, so a reused
                    // tile never opens the previous item's screen.
                    mShowContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) mContext).navigateToFragment(MapFragment.newInstance());
                        }
                    });
                    break;
                case golfCard:
                    mIconContainer.setBackgroundResource(R.drawable.menu_article_golfcard);
                    setIcon(R.drawable.icon_golfcard);
                    mTitleTextView.setText(mContext.getText(R.string.golfcard));

                    mMainStatusContainer.setVisibility(View.VISIBLE);
                    regularStatusLabel.setVisibility(View.VISIBLE);
                    regularStatusLabel.setText(mContext.getText(R.string.tile_golfcard_status_label));
                    boldStatusLabel.setVisibility(View.GONE);

                    // Validity is read only at bind time, so the badge changes only when the tile
                    // is bound again.
                    if (UserUtils.getInstance().golfCardValid()) {
                        mActiveGolfcardStatus.setVisibility(View.VISIBLE);
                        mInactiveGolfcardStatus.setVisibility(View.GONE);
                    } else {
                        mActiveGolfcardStatus.setVisibility(View.GONE);
                        mInactiveGolfcardStatus.setVisibility(View.VISIBLE);
                    }

                    mShowContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) mContext).navigateToFragment(GolfcardFragment.newInstance());
                        }
                    });
                    break;
                case booking:
                    mIconContainer.setBackgroundResource(R.drawable.menu_article_booking);
                    setIcon(R.drawable.tile_icon_booking);
                    mTitleTextView.setText(mContext.getText(R.string.booking));

                    // Hiding the parent row also hides both golf card badges, so their own
                    // visibility is left as it was.
                    mMainStatusContainer.setVisibility(View.GONE);

                    mShowContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MainActivity) mContext).navigateToFragment(BookingFragment.newInstance());
                        }
                    });
                    break;
            }
        }

    }

    /**
     * A zero id skips loading and leaves whatever image the view already shows. The icon is scaled
     * to fit inside a square whose two sides both come from tile_show_icon_height, keeping its
     * proportions.
     */
    private void setIcon(@DrawableRes int resId) {
        if (resId != 0) {
            Picasso.with(mContext)
                    .load(resId)
                    .resizeDimen(R.dimen.tile_show_icon_height, R.dimen.tile_show_icon_height)
                    .centerInside()
                    .into(mIconImageView);
        }
    }
}
