/*
 * Builds one gallery page from its arguments: Glide loads the asset photo into the ImageView, the
 * title and caption go into text views, and the caption's visibility follows a flag kept in the
 * same arguments. setCaptionVisible writes that flag back before touching the view. A toggle
 * therefore reaches both the pages whose views exist now and the pages whose views are made or
 * restored later.
 */
package com.mivorio.dev724619.app838997;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * One page of a gallery: the asset photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {

    /**
     * Argument keys; the Bundle is what survives recreation, so everything a rebuilt page needs is
     * stored under these.
     */
    private static final String ARG_ASSET_PATH = "assetPath";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    /**
     * Not kept in the Bundle, so it is null in a fragment recreated by the framework; onCreateView
     * then falls back to Glide.with(this).
     */
    private RequestManager requestManager;

    private TextView captionView;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
                                                  boolean captionsVisible, RequestManager requestManager) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        // Set only on this instance after setArguments; a copy rebuilt through the no-argument
        // constructor lacks it.
        fragment.requestManager = requestManager;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.photo_viewer, container, false);
        Bundle args = getArguments();

        ImageView photoView = view.findViewById(R.id.photo);
        // A page restored after recreation has no RequestManager from the activity.
        RequestManager glide = requestManager != null ? requestManager : Glide.with(this);
        glide.load("file:///android_asset/" + args.getString(ARG_ASSET_PATH)).into(photoView);
        // A long press on the photo opens the activity's context menu.
        getActivity().registerForContextMenu(photoView);

        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        captionView = view.findViewById(R.id.photo_caption);
        captionView.setText(args.getString(ARG_CAPTION));
        // Applies the stored state without a fade, as a new view has nothing on screen to fade
        // from.
        setCaptionVisible(args.getBoolean(ARG_CAPTION_VISIBLE), false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference lets setCaptionVisible tell that no view exists, so a toggle then
        // only updates the arguments.
        captionView = null;
    }

    /**
     * Shows or hides the caption, fading it when animate. The state is kept in the arguments, so
     * that a page restored after recreation shows it as before.
     */
    public void setCaptionVisible(boolean visible, boolean animate) {
        // Written before the null check so the state is kept even while the page has no view.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, visible);
        if (captionView == null) {
            return;
        }
        // Fades only when the state actually changes: hiding a caption that is already GONE, or
        // showing one already VISIBLE, just sets the visibility.
        if (animate && visible != (captionView.getVisibility() == View.VISIBLE)) {
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
            captionView.startAnimation(fade);
        }
        // A hidden view that still has an animation is drawn until the fade ends.
        captionView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
