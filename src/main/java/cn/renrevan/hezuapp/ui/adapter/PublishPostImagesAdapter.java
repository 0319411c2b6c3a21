/*
 * Backs a grid of picture tiles for a post being composed, where a null entry in the image list
 * stands for the add-picture tile. getView picks the tile kind for each position, inflates a fresh
 * layout, sizes it to the shared item size and, for pictures, loads the thumbnail through the
 * image loader. Taps on a tile's delete icon are forwarded by position to a listener the caller
 * registers. The caller is expected to call setItemSize once it knows the cell size, because until
 * then every tile is laid out at 0 by 0.
 */
package cn.renrevan.hezuapp.ui.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.renrevan.hezuapp.R;
import cn.renrevan.hezuapp.application.HezuApplication;
import cn.renrevan.hezuapp.database.PostImage;
import cn.renrevan.hezuapp.logic.AnimateFirstDisplayListener;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PublishPostImagesAdapter extends BaseAdapter {

    private final Context mCtx;

    private final LayoutInflater mInflater;
    /**
     * The list is held by reference, so the caller's later changes to it show up after
     * notifyDataSetChanged; null entries are allowed and mean the plus tile.
     */
    private final List<PostImage> mImagesList;

    private DeleteIconOnClickListener mDeleteIconOnClickListener;

    private AnimateFirstDisplayListener animateFirstListener = new AnimateFirstDisplayListener();

    private int mNumColumns;

    /**
     * Width is in x and height in y, starting at 0,0; getView applies it to each tile's layout
     * params.
     */
    private Point mItemSize = new Point();

    public PublishPostImagesAdapter(Context ctx, List<PostImage> images)
    {
        mCtx = ctx;
        mImagesList = images;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDeleteIconOnClickListener(DeleteIconOnClickListener listener) {
        mDeleteIconOnClickListener = listener;
    }

    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public int getNumColumns() {

        return mNumColumns;
    }

    public Point getItemSize() {
        return mItemSize;
    }

    /**
     * Refreshing right away makes every visible tile run getView again and pick up the new width
     * and height.
     */
    public void setItemSize(Point itemSize) {
        mItemSize = itemSize;

        // notify data set change
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mImagesList.size();
    }

    @Override
    public Object getItem(int position) {
        return mImagesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        PostImage image = (PostImage) getItem(position);

        // A null item is the add-picture placeholder, so it gets the plus layout instead of a
        // thumbnail.
        if (image == null)
        {
            return getPlusItemView(position, convertView, parent);
        }
        return getPicItemView(position, convertView, parent);
    }

    private View getPicItemView(int position, View convertView, ViewGroup parent) {

        PostImage image = (PostImage) getItem(position);

        ViewHolder holder = new ViewHolder();

        // A new view is inflated on every call, so convertView is not reused here and the holder
        // is never stored as a tag.
        View v = mInflater.inflate(R.layout.publish_post_image_item, null);
        holder.deleteIcon = (ImageView) v.findViewById(R.id.delete_ic);
        holder.image = (ImageView) v.findViewById(R.id.image_iv);

        // reset layout params
        if (v.getLayoutParams() == null || v.getLayoutParams().height != mItemSize.y
                || v.getLayoutParams().width != mItemSize.x)
            v.setLayoutParams(new AbsListView.LayoutParams(mItemSize.x, mItemSize.y));

        // display photos
        ImageLoader.getInstance().displayImage(image.getThumb_download_url(), holder.image,
                HezuApplication.getDefaultDisplayImageOptions(), animateFirstListener);

        // The listener receives the position captured when this tile was bound, so the caller
        // should look the image up by that index in the same list.
        holder.deleteIcon.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is read when the tap happens, so it may be set or replaced
                        // after tiles are already shown.
                        if (mDeleteIconOnClickListener != null) {
                            mDeleteIconOnClickListener.onClick(position);
                        }
                    }
                });

        return v;
    }

    private View getPlusItemView(int position, View convertView, ViewGroup parent) {

        // The plus tile gets no click handling here; the same size check keeps it the same size as
        // the picture tiles.
        View v = mInflater.inflate(R.layout.publish_post_plus_item, null);
        // reset layout params
        if (v.getLayoutParams() == null || v.getLayoutParams().height != mItemSize.y
                || v.getLayoutParams().width != mItemSize.x)
            v.setLayoutParams(new AbsListView.LayoutParams(mItemSize.x, mItemSize.y));

        return v;
    }

    private class ViewHolder
    {
        ImageView image;
        ImageView deleteIcon;
    }

    public interface DeleteIconOnClickListener
    {
        void onClick(int position);
    }
}
