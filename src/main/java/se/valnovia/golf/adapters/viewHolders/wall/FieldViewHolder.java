/*
 * Binds one course to a wall tile: its name, the thumbnail of its first image loaded by Picasso
 * with a placeholder, and a click that opens DetailsActivity with that course under "item".
 */
package se.valnovia.golf.adapters.viewHolders.wall;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import se.valnovia.golf.R;
import se.valnovia.golf.activities.DetailsActivity;
import se.valnovia.golf.adapters.viewHolders.BaseViewHolder;
import se.valnovia.golf.models.ValnoviaGolfCourse;

/**
 * Course tile: its first picture and its name; a tap opens the course details.
 */
public class FieldViewHolder extends BaseViewHolder {

    private final Context mContext;
    private final ImageView mImage;
    private final TextView mTitle;

    public FieldViewHolder(Context context, View view) {
        super(view);
        mContext = context;
        mImage = view.findViewById(R.id.tile_field_image);
        mTitle = view.findViewById(R.id.tile_field_title);
    }

    @Override
    public void bind(Object item, int position) {
        final ValnoviaGolfCourse course = (ValnoviaGolfCourse) item;
        mTitle.setText(course.getName());
        // A null or empty image list gives a null path, and Picasso then shows only the
        // placeholder.
        String picture = course.getImages() != null && !course.getImages().isEmpty() ? course.getImages().get(0).getThumbUrl() : null;
        Picasso.with(mContext).load(picture).placeholder(R.drawable.placeholder_image).into(mImage);
        // The listener is replaced on each bind, so a recycled holder opens the course it now
        // shows, not one it showed earlier.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DetailsActivity.class);
                intent.putExtra("item", course);
                mContext.startActivity(intent);
            }
        });
    }
}
