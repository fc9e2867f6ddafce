/*
 * Shows a single ad row and rotates through a list of loaded ads. XML attributes choose the row
 * layouts, the content type, auto-loading and the item animation. loadAds fetches through
 * NativeAdLoader, and the result replaces adItems and puts the first ad in the adapter. A
 * repeating ValueAnimator works only as a timer: at its start and at each repeat, the listener
 * removes the shown ad and adds the next one, animated by the item animator chosen by the
 * animation mode. Rotation starts on attach and on ON_RESUME, and only once ads exist; it stops on
 * detach and ON_PAUSE.
 */
package androidx.appsupport.madnetwork.recycler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appsupport.madnetwork.ads.NativeAdLoader;
import androidx.appsupport.madnetwork.model.NativeMAdDetails;
import androidx.appsupport.madnetwork.widget.NativeAdView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import com.daldeza.mp3ringtones.R;

public final class AdRecyclerView extends RecyclerView implements androidx.lifecycle.LifecycleEventObserver {

    private int iconLayoutId;
    private int textLayoutId;
    private int bothLayoutId;
    private AdRecyclerAdapter adapter;
    private boolean autoLoad;
    /**
     * getItemLayoutId selects the text layout for 80 and the icon-and-text layout for 112. Any
     * other value, including the default 48, selects the icon layout.
     */
    private int contentType = 48;
    /**
     * Modes 0 to 4 each map to an item animator in setAnimationMode. Any other value gets the mode
     * 1 animator.
     */
    private int animationMode = 1;
    /**
     * The position in adItems of the next ad to show; getNextAdItem advances it.
     */
    private int adIndex = 0;
    private ValueAnimator rotationAnimator;
    /**
     * Keeps this view from being added as an observer twice; it is cleared on ON_DESTROY.
     */
    private boolean lifecycleRegistered;
    private ArrayList<NativeMAdDetails> adItems;

    public AdRecyclerView(Context context) {
        this(context, null);
    }

    public AdRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr){

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AdRecyclerView, defStyleAttr, 0);

        // A layout attribute that is missing reads as 0, which getItemLayoutId treats as "use the
        // built-in layout".
        iconLayoutId = ta.getResourceId(R.styleable.AdRecyclerView_ad_recycler_icon_content, 0);
        textLayoutId = ta.getResourceId(R.styleable.AdRecyclerView_ad_recycler_text_content, 0);
        bothLayoutId = ta.getResourceId(R.styleable.AdRecyclerView_ad_recycler_both_content, 0);
        contentType = ta.getInt(R.styleable.AdRecyclerView_ad_recycler_content_type, contentType);
        autoLoad = ta.getBoolean(R.styleable.AdRecyclerView_ad_recycler_auto_load, false);
        animationMode = ta.getInt(R.styleable.AdRecyclerView_ad_recycler_animation_type, 1);

        ta.recycle();

        setOverScrollMode(OVER_SCROLL_NEVER);
        setHasFixedSize(true);
        setLayoutManager(new AdLayoutManager(context));
        // setAnimationMode installs an animator even when the mode is unchanged, so this call
        // always sets one.
        setAnimationMode(animationMode);
        adapter = new AdRecyclerAdapter(context);
        setAdapter(adapter);

        // Register lifecycle.
        registerLifecycle(context);

        // loadAds posts the fetch, so it runs after the constructor has finished.
        if(autoLoad) {
            loadAds();
        }
    }

    /**
     * Finds a FragmentActivity either as the context itself or as the direct base of a
     * ContextThemeWrapper. With any other context no observer is added, and only attach and detach
     * start or stop rotation.
     */
    public void registerLifecycle(Context context){
        if(lifecycleRegistered){
            return;
        }
        Lifecycle lifecycle = null;
        if(context instanceof FragmentActivity){
            lifecycle = ((FragmentActivity)context).getLifecycle();
        }else
        if(context instanceof ContextThemeWrapper){
            Context baseContext = ((ContextThemeWrapper)context).getBaseContext();
            if(baseContext instanceof FragmentActivity){
                lifecycle = ((FragmentActivity)baseContext).getLifecycle();
            }
        }
        if(lifecycle != null){
            try{
                lifecycleRegistered = true;
                lifecycle.addObserver(this);
            }catch (Throwable t){
            }
        }
    }

    /**
     * A new animator instance is created on every call, whether or not the mode changed.
     */
    public void setAnimationMode(int animationType){
        if(animationMode != animationType){
            animationMode = animationType;
        }
        switch (animationMode){
            case 0:
                setItemAnimator(new ModeZeroItemAnimator());
                break;
            case 2:
                setItemAnimator(new DefaultItemAnimator());
                break;
            case 3:
                setItemAnimator(new ModeThreeItemAnimator());
                break;
            case 4:
                setItemAnimator(new ModeFourItemAnimator());
                break;
            case 1:
            default:
                setItemAnimator(new ModeOneItemAnimator());
                break;
        }
    }

    public int getAnimationMode(){
        return animationMode;
    }

    /**
     * The type is read only when a row is created, so rows that already exist keep their layout.
     */
    public void setContentType(int type){
        if(contentType != type){
            contentType = type;
        }
    }

    /**
     * Passing 0 brings back the built-in layout for this type; like the content type, it applies
     * only to rows created later.
     */
    public void setCustomIconLayoutId(int customIconLayoutId){
        this.iconLayoutId = customIconLayoutId;
    }

    public void setCustomTextLayoutId(int customTextLayoutId){
        this.textLayoutId = customTextLayoutId;
    }

    public void setCustomBothLayoutId(int customBothLayoutId){
        this.bothLayoutId = customBothLayoutId;
    }

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        try{
            if(event == Lifecycle.Event.ON_RESUME){
                startAdRotation();
            }else if(event == Lifecycle.Event.ON_PAUSE){
                stopAdRotation();
            }else if(event == Lifecycle.Event.ON_DESTROY){
                // Removing the observer and clearing the flag lets a later registerLifecycle call
                // add it again.
                owner.getLifecycle().removeObserver(this);
                lifecycleRegistered = false;
            }
        }catch (Throwable t){
        }
    }

    /**
     * Detaching cancels rotation, so a view torn down without pause events lets its timer go;
     * attaching again restarts it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAdRotation();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAdRotation();
        super.onDetachedFromWindow();
    }

    public void loadAds(){
        // post() defers the fetch through the view's message queue instead of running it in the
        // caller's frame.
        post(new Runnable() {
            @Override
            public void run() {
                fetchAds();
            }
        });
    }

    private void fetchAds(){
        new NativeAdLoader().load(getContext(), new NativeAdLoader.Callback() {
            @Override
            public void onAdsLoaded(ArrayList<NativeMAdDetails> adDetailsList, String message) {
                // A null or empty result leaves the current ads and rotation as they are.
                if(adDetailsList != null && !adDetailsList.isEmpty()) {
                    try{
                        if(adItems == null){
                            adItems = new ArrayList<>();
                        }else{
                            adItems.clear();
                        }
                        adItems.addAll(adDetailsList);
                        NativeMAdDetails adDetails = getNextAdItem();
                        if(adDetails != null && adapter != null){
                            // The adapter is reset to the first ad alone and redrawn with one
                            // notifyDataSetChanged.
                            adapter.clear(false);
                            adapter.add(adDetails);
                            adapter.notifyDataSetChanged();
                        }
                        // Rotation starts here because attach or resume, if they happened before
                        // any ads arrived, did not start it.
                        startAdRotation();
                    }catch (Throwable t){
                    }
                }
            }
        });
    }

    private NativeMAdDetails getNextAdItem(){
        int adCount = adItems != null ? adItems.size() : 0;
        if(adCount > 0){
            // Cycles through the loaded ads; the counter resets after 127.
            NativeMAdDetails adDetails = adItems.get(adIndex++ % adCount);
            if(adIndex > 127){
                adIndex = 0;
            }
            return adDetails;
        }
        return null;
    }

    private void startAdRotation(){
        if(rotationAnimator == null){
            // The animated values are never read. Only the timing matters: a 10 second delay, then
            // repeats every 10 seconds with no end, and each start or repeat advances the ad.
            rotationAnimator = ValueAnimator.ofInt(0, 10000);
            rotationAnimator.setDuration(10000);
            rotationAnimator.setStartDelay(10000);
            rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotationAnimator.addListener(animatorListener);
        }
        // With no ads the timer is built but not started, so the listener never runs on an empty
        // list.
        if(adItems != null && !adItems.isEmpty()) {
            try {
                rotationAnimator.start();
            }catch (Throwable t){
            }
        }
    }

    private void stopAdRotation(){
        if(rotationAnimator != null) {
            try {
                rotationAnimator.cancel();
            }catch (Throwable t){
            }
        }
    }

    private AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationStart(Animator animation) {
            // Start is treated like a repeat, so starting the timer also advances to the next ad.
            onAnimationRepeat(animation);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            try {
                NativeMAdDetails adDetails = getNextAdItem();
                if (adDetails != null && adapter != null) {
                    // Removing position 0 and then adding the next ad replaces the single visible
                    // row through the item animator.
                    adapter.removeAt(0, true);
                    adapter.addItem(adDetails, true);
                }
            } catch (Throwable t) {
            }
        }
    };

    private class AdLayoutManager extends LinearLayoutManager {
        AdLayoutManager(Context context) {
            super(context);
        }

        @Override
        public boolean supportsPredictiveItemAnimations() {
            // Predictive item animations are turned off, and exceptions thrown during layout are
            // swallowed.
            return false;
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Throwable t) {
            }
        }
    }

    private class AdRecyclerAdapter extends AdItemAdapter {

        AdRecyclerAdapter(Context context) {
            super(context);
        }

        @Override
        public NativeMAdDetails getItem(int position) {
            return getAdItem(position);
        }

        public NativeMAdDetails getAdItem(int position){
            ArrayList<NativeMAdDetails> adDetailsList = getItems();
            int adCount = adDetailsList != null ? adDetailsList.size() : 0;
            if(adCount > 0 && position > -1 && position < adCount) {
                return adDetailsList.get(position);
            }
            return null;
        }

        @Override
        public int getItemCount() {
            // At most one row is reported, however many items the list holds at that moment.
            return super.getItemCount() > 0 ? 1 : 0;
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
            super.onItemClick(holder, v, position);
            NativeMAdDetails adDetails = getAdItem(position);
            if(adDetails != null) {
                // A click opens the click URL of the ad at the clicked position; an out-of-range
                // position gives null and nothing opens.
                NativeAdView.openAd(getContext(), adDetails.getClickUrl());
            }
        }

        @Override
        protected int getItemLayoutId() {

            int itemLayout;

            // A custom layout id set by attribute or setter wins when it is non-zero; otherwise
            // the built-in layout for the type is used.
            if(contentType == 80){
                if(textLayoutId != 0){
                    itemLayout = textLayoutId;
                }else{
                    itemLayout = R.layout.mad_ad_recycler_text_item;
                }
            }else if(contentType == 112){
                if(bothLayoutId != 0){
                    itemLayout = bothLayoutId;
                }else{
                    itemLayout = R.layout.mad_ad_recycler_icon_text_item;
                }
            }else{
                if(iconLayoutId != 0){
                    itemLayout = iconLayoutId;
                }else{
                    itemLayout = R.layout.mad_ad_recycler_icon_item;
                }
            }
            return itemLayout;
        }
    }

}
