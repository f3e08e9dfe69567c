/*
 * A carousel view that slides up over the screen to pick either a background or a skin from
 * horizontally scrolling thumbnails. start builds the item list and scroll limits from the current
 * size and settings; onDraw lays the items out again on every frame, enlarging those near the
 * centre along a cosine "hill"; the touch handlers drag, fling or tap. Two ObjectAnimators drive
 * scrollOffset and YOffset by property name through the public getters and setters. m_items is
 * only created in start, so drawing and touch handling rely on start having run first. The end of
 * the hide animation makes the view invisible and saves settings.
 */
package com.belrera.magic8ballshared;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLayoutChangeListener;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.belrera.magic8ballshared.Options.BackgroundDescription;
import com.belrera.magic8ballshared.Options.SkinDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

public class Carousel extends View implements Animator.AnimatorListener, OnLayoutChangeListener {

    /**
     * Produces the suffix for analytics event names, so opening in SKINS mode logs
     * "openModeSkins".
     */
    static private String ModeToString(Mode mode) {
        switch (mode) {
            default:                return "Unknown";
            case BACKGROUNDS:       return "Backgrounds";
            case SKINS:             return "Skins";
        }
    }

    public enum Mode {
        BACKGROUNDS,
        SKINS
    }

    /**
     * Per-tile state refreshed by onDraw: m_pos is the horizontal offset from the view centre
     * after hill scaling, and m_flatPos is the same offset before scaling. Ordering by scale lets
     * Collections.sort put the small outer tiles first and the enlarged centre tile last, so the
     * centre tile is drawn on top.
     */
    private static class Item implements Comparable<Item> {
        Bitmap        m_bitmap   = null;
        String        m_name     = "";
        boolean       m_unlocked = true;
        int           m_index    = 0;
        float         m_pos      = 0.0f;
        float         m_flatPos  = 0.0f;
        float         m_scale    = 1.0f;
        Rect          m_drawRect = new Rect();
        RectF         m_frameRect = new RectF();

        @Override
        public int compareTo(Item other) {
            return Float.compare(m_scale, other.m_scale);
        }
    }

    /**
     * One touch sample (x and uptime in ms); the samples feed the fling velocity in
     * onTouchEventUp.
     */
    private static class TimedPosition {
        float m_pos = 0.0f;
        long  m_time = 0;

        TimedPosition(float pos, long time) {
            m_pos = pos;
            m_time = time;
        }
    }

    private ArrayList<Item> m_items;

    private Paint m_framePaint = null;
    private Paint m_emptyRectPaint = null;
    private Paint m_scrollBarStrokePaint = null;
    private Paint m_scrollBarFillPaint = null;
    private Paint m_scrollBarThumbPaint = null;

    private Bitmap m_galleryIcon = null;
    private Bitmap m_lockIcon    = null;

    private final float      CAROUSEL_DEFAULT_HEIGHT                = 0.35f;
    /**
     * Reset from the default in every start; SKINS mode in portrait multiplies it by width/height.
     */
    private       float      CAROUSEL_HEIGHT                        = 0.35f; // as a fraction of the screen size
    private final int        SKIN_THUMBNAIL_DEFAULT_SIZE            = 512;
    private final float      CAROUSEL_BACKGROUNDS_TOP_MARGIN        = 0.50f; // as a fraction of the screen size
    private final float      CAROUSEL_SKINS_TOP_MARGIN              = 0.65f; // as a fraction of the screen size
    private final float      CAROUSEL_BACKGROUND_ITEMS_GAP          = 0.05f; // as a fraction of an item width
    private final float      CAROUSEL_SKINS_ITEMS_GAP               = 0.00f; // as a fraction of an item width
    /**
     * Chosen per mode in start and read again by onDraw.
     */
    private       float      CAROUSEL_ITEMS_GAP                     = 0.00f; // as a fraction of an item width
    private final float      CAROUSEL_SKINS_CLIP_RADIUS             = 0.453f; // as a fraction of an item width
    private final float      CAROUSEL_LOCK_SIZE                     = 0.25f; // as a fraction of an item width
    private final float      CAROUSEL_LOCK_X_MARGIN                 = 0.146f; // as a fraction of an item width
    private final float      CAROUSEL_LOCK_Y_MARGIN                 = 0.158f; // as a fraction of an item height
    /**
     * The hill only applies within ±0.45 of the width, and 0.45/0.9 makes the cosine argument π/2
     * at that edge, so the scale falls smoothly to exactly 1 there.
     */
    private final float      CAROUSEL_HILL_WIDTH                    = 0.9f;  // as a fraction of the screen size
    /**
     * The peak scale is 1 + 0.4 = 1.4, which is why the touch band and the thumbnail size use a
     * 1.4 factor.
     */
    private final float      CAROUSEL_HILL_HEIGHT                   = 0.4f;  // as a fraction of the item size
    private final float      CAROUSEL_ITEM_FRAME_WIDTH              = Util.pxFromDp(1.5f);
    private final int        CAROUSEL_FRAME_COLOR                   = 0xd0202020;
    private final int        CAROUSEL_EMPTY_RECT_COLOR              = 0xb8ffffff;
    private final float      CAROUSEL_OVERSHOOT_DISTANCE            = Util.pxFromDp(100);
    /**
     * Size of the sample history; index 0 is always the newest sample.
     */
    private final int        CAROUSEL_TIMED_POSITIONS_NUMBER        = 10;
    /**
     * Deceleration in px/ms², used both for the fling duration and for its distance.
     */
    private final float      CAROUSEL_SCROLL_DECELERATION_K         = 0.006f; // pixels per millisecond * millisecond
    private final float      CAROUSEL_MAX_SCROLL_SPEED              = Util.pxFromDp(1);
    private final long       CAROUSEL_SCROLL_TO_SELECTED_DURATION   = 200;
    private final long       CAROUSEL_SHOW_DURATION                 = 500;
    private final long       CAROUSEL_HIDE_DURATION                 = 500;
    private final float      CAROUSEL_TOUCH_THRESHOLD               = Util.pxFromDp(10);
    private final float      CAROUSEL_SCROLL_BAR_MARGIN_LEFT        = Util.pxFromDp(8);
    private final float      CAROUSEL_SCROLL_BAR_FRAME_WIDTH        = Util.pxFromDp(1.5f);
    private final float      CAROUSEL_SCROLL_BAR_THUMB_MINIMUM_WIDTH = Util.pxFromDp(50);
    private final int        CAROUSEL_SCROLL_BAR_FRAME_COLOR        = 0xff464646;
    private final int        CAROUSEL_SCROLL_BAR_FILL_COLOR         = 0xb5464646;
    private final int        CAROUSEL_SCROLL_BAR_THUMB_COLOR        = 0xffffffff;

    /**
     * 0 centres the first item, and each more negative step of itemStep centres the next one; the
     * settled range is [m_maxOffset, 0], and drags may overshoot by CAROUSEL_OVERSHOOT_DISTANCE.
     */
    private float       m_scrollOffset = 0.0f;
    /**
     * Vertical translation applied to the whole drawing: the view height while hidden, 0 while
     * shown.
     */
    private float       m_YOffset      = 0.0f;
    private float       m_maxOffset    = 0.0f;
    /**
     * m_touchPos is the last finger x; m_touchTrail sums the absolute movement so a tap can be
     * told apart from a drag.
     */
    private float       m_touchPos     = 0.0f;
    private float       m_touchTrail   = 0.0f;
    private boolean     m_scrolling    = false;
    /**
     * Vertical band of the item row at the peak 1.4 scale, computed in onDraw; a touch that goes
     * down outside it closes the carousel.
     */
    private float       m_minY         = 0.0f;
    private float       m_maxY         = 0.0f;

    private Vector<TimedPosition> m_timedPositions = null;

    /**
     * True between start and stop; onLayoutChange rebuilds the carousel only while it is set.
     */
    private boolean m_isActive                     = false;

    private Mode m_mode = Mode.BACKGROUNDS;

    /**
     * ObjectAnimator finds this getter and setScrollOffset through the property name
     * "scrollOffset".
     */
    public float getScrollOffset() {
        return m_scrollOffset;
    }

    public float getYOffset() {
        return m_YOffset;
    }

    /**
     * Each animator is built with only an end value, so it starts from the property's current
     * value.
     */
    ObjectAnimator m_scrollAnimation = null;
    ObjectAnimator m_hideAnimation = null;
    ObjectAnimator m_showAnimation = null;

    public Carousel(Context context) {
        super(context);
        init();
    }

    public Carousel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Carousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Sets up the paints, the icons (decoded through the MainActivity instance, which must exist
     * when the view is constructed), the three animators and a pre-filled sample history.
     */
    private void init() {
        m_framePaint = new Paint();
        m_framePaint.setStyle(Style.STROKE);
        m_framePaint.setStrokeWidth(CAROUSEL_ITEM_FRAME_WIDTH);
        m_framePaint.setColor(CAROUSEL_FRAME_COLOR);
        m_framePaint.setAntiAlias(true);

        m_emptyRectPaint = new Paint();
        m_emptyRectPaint.setStyle(Style.FILL);
        m_emptyRectPaint.setColor(CAROUSEL_EMPTY_RECT_COLOR);
        m_emptyRectPaint.setAntiAlias(true);

        m_scrollBarStrokePaint = new Paint();
        m_scrollBarStrokePaint.setStyle(Style.STROKE);
        m_scrollBarStrokePaint.setStrokeWidth(CAROUSEL_SCROLL_BAR_FRAME_WIDTH);
        m_scrollBarStrokePaint.setColor(CAROUSEL_SCROLL_BAR_FRAME_COLOR);
        m_scrollBarStrokePaint.setAntiAlias(true);

        m_scrollBarFillPaint = new Paint();
        m_scrollBarFillPaint.setStyle(Style.FILL);
        m_scrollBarFillPaint.setColor(CAROUSEL_SCROLL_BAR_FILL_COLOR);
        m_scrollBarFillPaint.setAntiAlias(true);

        m_scrollBarThumbPaint = new Paint();
        m_scrollBarThumbPaint.setStyle(Style.FILL);
        m_scrollBarThumbPaint.setColor(CAROUSEL_SCROLL_BAR_THUMB_COLOR);
        m_scrollBarThumbPaint.setAntiAlias(true);

        m_galleryIcon = BitmapFactory.decodeResource(MainActivity.getInstance().getResources(), R.drawable.gallery_icon);
        m_lockIcon = BitmapFactory.decodeResource(MainActivity.getInstance().getResources(), R.drawable.video_ad_icon);

        m_scrollAnimation = ObjectAnimator.ofFloat(this, "scrollOffset", 0.0f);
        m_scrollAnimation.setInterpolator(new DecelerateInterpolator());

        m_hideAnimation = ObjectAnimator.ofFloat(this, "YOffset", 0.0f);
        m_hideAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        m_hideAnimation.setDuration(CAROUSEL_HIDE_DURATION);
        // Only the hide animation reports to this view, and onAnimationEnd finishes closing there.
        m_hideAnimation.addListener(this);
        m_showAnimation = ObjectAnimator.ofFloat(this, "YOffset", 0.0f);
        m_showAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        m_showAnimation.setDuration(CAROUSEL_SHOW_DURATION);

        // Pre-filling all ten slots lets the touch code index any slot without checking the size.
        m_timedPositions = new Vector<Carousel.TimedPosition>();
        for (int i = 0; i < CAROUSEL_TIMED_POSITIONS_NUMBER; ++i) {
            m_timedPositions.add(new TimedPosition(0.0f, 0));
        }
    }

    /**
     * Uses the same item-height rule as SKINS mode in start, times the 1.4 peak scale, and returns
     * 0 when the result exceeds 512. For a 720x1280 portrait view: 0.5625 * 0.35 * 1280 * 1.4 =
     * 352.8, so the result is 352. For 1080x1920 the result is 529.2, which gives 0.
     */
    public int getMaxSkinThumbnailSize() {
        float w = getWidth();
        float h = getHeight();
        float s = 1.0f;
        if (w < h) {
            s = (w / h) * CAROUSEL_DEFAULT_HEIGHT;
        } else {
            s = CAROUSEL_DEFAULT_HEIGHT;
        }
        int size = (int)(s * h * 1.4f);
        return size <= SKIN_THUMBNAIL_DEFAULT_SIZE ? size : 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Lets a size or rotation change rebuild the layout through onLayoutChange.
        addOnLayoutChangeListener(this);
    }

    /**
     * Rebuilds the items for the given mode, computes the scroll limits from the current view
     * size, restores the scroll position and plays the slide-up show animation.
     */
    public void start(Mode mode, boolean trackAnalytics) {
        m_isActive = true;

        m_mode = mode;

        // Skin defaults are applied first and replaced below when the mode is BACKGROUNDS.
        CAROUSEL_ITEMS_GAP = CAROUSEL_SKINS_ITEMS_GAP;
        String selectedName = SettingsManager.getInstance().m_skinName;

        if (m_mode == Mode.BACKGROUNDS) {
            CAROUSEL_ITEMS_GAP = CAROUSEL_BACKGROUND_ITEMS_GAP;
            selectedName = SettingsManager.getInstance().m_backgroundName;
        }

        m_items = new ArrayList<Item>();
        if (m_mode == Mode.BACKGROUNDS) {
            List<BackgroundDescription> backgrounds = MainActivity.getOptions().getBackgrounds();
            int i;
            for (i = 0; i < backgrounds.size(); ++i) {
                Item item = new Item();
                item.m_index = i;

                BackgroundDescription desc = backgrounds.get(i);
                item.m_bitmap = desc.m_thumbnailBitmap;
                item.m_name = desc.m_name;
                m_items.add(item);
            }

            // trailing empty item opens the image picker
            Item item = new Item();
            // After the loop, i equals backgrounds.size(), so this tile sorts last; its empty name
            // is what onItemTap checks to open the image picker.
            item.m_index = i;

            item.m_bitmap = null;
            item.m_name = "";
            m_items.add(item);
        } else {
            List<SkinDescription> skins = MainActivity.getOptions().getSkins();

            for (int i = 0; i < skins.size(); ++i) {
                Item item = new Item();
                item.m_index = i;

                SkinDescription desc = skins.get(i);
                item.m_bitmap = desc.m_thumbnailBitmap;
                item.m_name = desc.m_name;
                item.m_unlocked = desc.m_unlocked;
                m_items.add(item);
            }
        }

        // This geometry must match onDraw, because m_maxOffset and the restored offset are in the
        // same itemStep units.
        float w = getWidth();
        float h = getHeight();
        float screenAspect = w / h;
        float itemAspect = screenAspect;

        CAROUSEL_HEIGHT = CAROUSEL_DEFAULT_HEIGHT;

        // Skin items are square; in portrait the height scales so the side is 0.35 of the width.
        // For 1080x1920: 0.35 * 0.5625 * 1920 = 378 px.
        if (m_mode == Mode.SKINS) {
            if (w < h) {
                CAROUSEL_HEIGHT = CAROUSEL_HEIGHT * screenAspect;
            }
            itemAspect = 1.0f;
        }

        float itemH = CAROUSEL_HEIGHT * h;
        float itemW = itemH * itemAspect;

        // For backgrounds on a 1080x1920 view: itemH = 672, itemW = 378, and itemStep = 378 * 1.05
        // = 396.9.
        float itemStep = itemW + itemW * CAROUSEL_ITEMS_GAP;

        // The offset that centres the last item; with five items it is -4 * itemStep, and with a
        // single item it is 0.
        m_maxOffset = -itemStep * (m_items.size() - 1);

        // Centres the background whose name matches the setting; the third item gives -2 *
        // itemStep. If no name matches, the previous offset is kept.
        if (m_mode == Mode.BACKGROUNDS) {
            for (int i = 0; i < m_items.size(); ++i) {
                Item item = m_items.get(i);
                if (item.m_name.compareTo(selectedName) == 0) {
                    m_scrollOffset = -i * itemStep;
                    break;
                }
            }
        } else {
            // Restores the skins scroll position saved when the carousel was last hidden and
            // clamps it to the settled range.
            m_scrollOffset = 0.0f;

            if (m_mode == Mode.SKINS) {
                m_scrollOffset = SettingsManager.getInstance().m_skinsCarouselScrollPos;
            }

            if (m_scrollOffset < m_maxOffset) {
                m_scrollOffset = m_maxOffset;
            }

            if (m_scrollOffset > 0.0f) {
                m_scrollOffset = 0.0f;
            }

            checkContentPos();
        }

        // Cancelling the hide stops its end listener from hiding the view again. The view starts
        // one full height down and animates up to 0, with the interpolator giving a small
        // overshoot.
        m_hideAnimation.cancel();
        m_YOffset = getHeight();
        m_showAnimation.setFloatValues(0.0f);
        m_showAnimation.start();

        setVisibility(VISIBLE);

        if (trackAnalytics) {
            MainActivity.analyticsCustomEvent("carousel_event", "event_type", "openMode" + ModeToString(mode));
        }
    }

    /**
     * Slides the view down to its own height; the listener in onAnimationEnd hides it and persists
     * the state.
     */
    public void stop() {
        m_showAnimation.cancel();
        m_isActive = false;
        m_hideAnimation.setFloatValues(getHeight());
        m_hideAnimation.start();
    }

    /**
     * Reused on every frame so that drawing allocates nothing.
     */
    Rect m_drawClipRect = new Rect();
    Rect m_drawSrcRect = new Rect();
    RectF m_drawRect = new RectF();
    Matrix m_drawTransformMatrix = new Matrix();
    RectF m_drawLockRect = new RectF();
    RectF m_scrollBarRect = new RectF();
    RectF m_scrollBarThumbRect = new RectF();
    Path  m_skinClipPath = new Path();

    @Override
    protected void onDraw(Canvas canvas) {
        // Clip bounds let the loop skip tiles that lie outside the redraw area.
        canvas.getClipBounds(m_drawClipRect);

        float w = getWidth();
        float h = getHeight();
        float screenAspect = w / h;
        float itemAspect = screenAspect;

        if (m_mode == Mode.SKINS) {
            itemAspect = 1.0f;
        }

        float itemH = CAROUSEL_HEIGHT * h;
        float itemW = itemH * itemAspect;

        float itemStep = itemW + itemW * CAROUSEL_ITEMS_GAP;

        m_maxOffset = -itemStep * (m_items.size() - 1);

        float halfItemH = itemH * 0.5f;

        float marginY = m_mode == Mode.BACKGROUNDS ?
                         CAROUSEL_BACKGROUNDS_TOP_MARGIN :
                         CAROUSEL_SKINS_TOP_MARGIN;

        // ±1.4 half-heights covers the tallest tile at the hill peak.
        m_minY = h * marginY - halfItemH * 1.4f;
        m_maxY = h * marginY + halfItemH * 1.4f;

        for (Item item : m_items) {
            // Multiplying the position by the scale pushes enlarged tiles outward to make room for
            // them. With width 1080 and pos 100: cos(100 / 972 * π) ≈ 0.948, the scale is ≈ 1.379,
            // and the drawn position is ≈ 137.9.
            item.m_pos = item.m_index * itemStep + m_scrollOffset;
            // The unscaled position is kept so that a tap can compute the offset that centres the
            // tile.
            item.m_flatPos = item.m_pos;
            item.m_scale = 1.0f;
            if ((item.m_pos > -w * 0.45f) && (item.m_pos < w * 0.45f)) {
                item.m_scale = (float)(1.0 + CAROUSEL_HILL_HEIGHT * Math.cos((item.m_pos / (w * CAROUSEL_HILL_WIDTH)) * Math.PI));
                item.m_pos *= item.m_scale;
            }
            item.m_drawRect.set(
                    (int)(w * 0.5f + item.m_pos - itemW * 0.5f * item.m_scale),
                    (int)(h * marginY - halfItemH * item.m_scale),
                    (int)(w * 0.5f + item.m_pos + itemW * 0.5f * item.m_scale),
                    (int)(h * marginY + halfItemH * item.m_scale));

            // Grows the rect by half the stroke so the frame lies just outside the image; the same
            // rect is the tap target.
            item.m_frameRect.set(item.m_drawRect);
            item.m_frameRect.inset(
                    -CAROUSEL_ITEM_FRAME_WIDTH * 0.5f,
                    -CAROUSEL_ITEM_FRAME_WIDTH * 0.5f);
        }

        // Reorders m_items by scale; m_index still holds each tile's place in the row.
        Collections.sort(m_items);

        // The slide used for show and hide is a single translation of the whole canvas.
        m_drawTransformMatrix.setTranslate(0.0f, m_YOffset);
        canvas.setMatrix(m_drawTransformMatrix);

        for (Item item : m_items) {
            if (!Rect.intersects(item.m_drawRect, m_drawClipRect)) {
                continue;
            }

            Bitmap image = item.m_bitmap;

            // Centre-crops the bitmap to the item aspect. A 1000x1000 image with aspect 0.5625
            // keeps x 218..781 at full height.
            if (image != null) {
                double r = itemAspect;
                double im = image.getWidth();
                double in = image.getHeight();
                double ir = im / in;
                if (ir < r) {
                    m_drawSrcRect.set(0,
                            (int)(in * (1.0 - ir / r) * 0.5),
                            (int)im,
                            (int)(in * (1.0 + ir / r) * 0.5));
                } else {
                    m_drawSrcRect.set(
                            (int)(im * (1.0 - r / ir) * 0.5),
                            0,
                            (int)(im * (1.0 + r / ir) * 0.5),
                            (int)in);
                }

                // Skin thumbnails are clipped to a circle whose radius is 0.453 of the tile width;
                // save and restore keep the clip from reaching later tiles.
                if (m_mode != Mode.BACKGROUNDS)  {
                    canvas.save();
                    m_skinClipPath.reset();
                    m_skinClipPath.addCircle(item.m_drawRect.centerX(),
                            item.m_drawRect.centerY(),
                            item.m_drawRect.width() * CAROUSEL_SKINS_CLIP_RADIUS,
                            Path.Direction.CCW);
                    canvas.clipPath(m_skinClipPath);
                }

                canvas.drawBitmap(image, m_drawSrcRect, item.m_drawRect, null);

                if (m_mode != Mode.BACKGROUNDS)  {
                    canvas.restore();
                }

                // Places the lock icon at the bottom right, a quarter of the tile in size, inset
                // by the margin fractions.
                if (!item.m_unlocked) {
                    m_drawLockRect.left = item.m_drawRect.right - item.m_drawRect.width() * CAROUSEL_LOCK_SIZE - item.m_drawRect.width() * CAROUSEL_LOCK_X_MARGIN;
                    m_drawLockRect.top = item.m_drawRect.bottom - item.m_drawRect.height() * CAROUSEL_LOCK_SIZE - item.m_drawRect.height() * CAROUSEL_LOCK_Y_MARGIN;
                    m_drawLockRect.right = item.m_drawRect.right - item.m_drawRect.width() * CAROUSEL_LOCK_X_MARGIN;
                    m_drawLockRect.bottom = item.m_drawRect.bottom - item.m_drawRect.height() * CAROUSEL_LOCK_Y_MARGIN;
                    canvas.drawBitmap(m_lockIcon, null, m_drawLockRect, null);
                }
            } else {
                // The empty tile draws a translucent rect with a gallery icon whose side is half
                // the tile's shorter side, centred; the inset amounts depend on which side is
                // shorter.
                canvas.drawRect(item.m_drawRect, m_emptyRectPaint);
                if (m_galleryIcon != null) {
                    m_drawRect.set(item.m_drawRect);
                    if (itemAspect < 1.0f) {
                        m_drawRect.inset(m_drawRect.width() * 0.25f, (m_drawRect.height() - m_drawRect.width() * 0.5f) * 0.5f);
                    } else {
                        m_drawRect.inset((m_drawRect.width() - m_drawRect.height() * 0.5f) * 0.5f, m_drawRect.height() * 0.25f);
                    }

                    canvas.drawBitmap(m_galleryIcon, null, m_drawRect, null);
                }
            }

            // Only background tiles get a frame.
            if (m_mode == Mode.BACKGROUNDS) {
                canvas.drawRect(item.m_frameRect, m_framePaint);
            }
        }

        m_scrollBarRect.left = CAROUSEL_SCROLL_BAR_MARGIN_LEFT;
        m_scrollBarRect.right = w - CAROUSEL_SCROLL_BAR_MARGIN_LEFT;
        // Landscape adds 66 dp on each side to the scroll bar margins.
        if (w > h) { // landscape
            m_scrollBarRect.left += Util.pxFromDp(66);
            m_scrollBarRect.right -= Util.pxFromDp(66);
        }
        // The scroll bar sits under the row's band, 16 dp lower for backgrounds.
        m_scrollBarRect.top = m_maxY + Util.pxFromDp(m_mode == Mode.BACKGROUNDS ? 16 : 0);
        m_scrollBarRect.bottom = m_scrollBarRect.top + Util.pxFromDp(8);

        canvas.drawRoundRect(m_scrollBarRect, Util.pxFromDp(4), Util.pxFromDp(4), m_scrollBarFillPaint);

        // The thumb width is the view width divided by the content span, times the track width,
        // with a minimum of 50 dp.
        float thumbWidth = (w / -m_maxOffset) * m_scrollBarRect.width();
        if (thumbWidth < CAROUSEL_SCROLL_BAR_THUMB_MINIMUM_WIDTH) {
            thumbWidth = CAROUSEL_SCROLL_BAR_THUMB_MINIMUM_WIDTH;
        }

        // offset / maxOffset runs from 0 at the first item to 1 at the last. Overshoot can push it
        // outside that range, so the thumb is clamped to the track below.
        m_scrollBarThumbRect.left = m_scrollBarRect.left + (m_scrollOffset / m_maxOffset) * (m_scrollBarRect.width() - thumbWidth);
        m_scrollBarThumbRect.right = m_scrollBarThumbRect.left + thumbWidth;
        m_scrollBarThumbRect.top = m_scrollBarRect.top;
        m_scrollBarThumbRect.bottom = m_scrollBarRect.bottom;
        if (m_scrollBarThumbRect.left < m_scrollBarRect.left) {
            m_scrollBarThumbRect.left = m_scrollBarRect.left;
        }
        if (m_scrollBarThumbRect.right > m_scrollBarRect.right) {
            m_scrollBarThumbRect.right = m_scrollBarRect.right;
        }

        // The outline is drawn after the thumb so that it stays on top.
        canvas.drawRoundRect(m_scrollBarThumbRect, Util.pxFromDp(4), Util.pxFromDp(4), m_scrollBarThumbPaint);
        canvas.drawRoundRect(m_scrollBarRect, Util.pxFromDp(4), Util.pxFromDp(4), m_scrollBarStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result = false;
        // Only down, move and up are handled; any other action, such as cancel, returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                result = onTouchEventDown(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                result = onTouchEventMove(event.getX());
                break;
            case MotionEvent.ACTION_UP:
                result = onTouchEventUp(event.getX(), event.getY());
                break;
        }
        return result;
    }

    /**
     * Cancelling a running fling lets the finger catch the content. A touch outside the row band
     * closes the carousel; any other touch clears the samples and records the first one.
     */
    private boolean onTouchEventDown(float x, float y) {
        m_touchPos = x;
        m_touchTrail = 0.0f;
        m_scrolling = false;

        m_scrollAnimation.cancel();

        if ((y < m_minY) || (y > m_maxY)) {
            stop();
            return true;
        }

        for (TimedPosition pos : m_timedPositions) {
            pos.m_pos = 0.0f;
            pos.m_time = 0L;
        }
        m_timedPositions.get(0).m_pos = x;
        m_timedPositions.get(0).m_time = SystemClock.uptimeMillis();

        return true;
    }

    private boolean onTouchEventMove(float x) {
        float dx = x - m_touchPos;
        m_touchTrail += Math.abs(dx);
        // Shifts the history by one slot; the oldest sample falls off the end.
        for (int i = CAROUSEL_TIMED_POSITIONS_NUMBER - 1; i > 0; --i) {
            m_timedPositions.get(i).m_pos = m_timedPositions.get(i - 1).m_pos;
            m_timedPositions.get(i).m_time = m_timedPositions.get(i - 1).m_time;
        }
        m_timedPositions.get(0).m_pos = x;
        m_timedPositions.get(0).m_time = SystemClock.uptimeMillis();

        // The content follows the finger one to one, limited to the overshoot bounds.
        m_scrollOffset += dx;

        checkContentPos();

        m_touchPos = x;
        m_scrolling = true;
        invalidate();
        return true;
    }

    private boolean onTouchEventUp(float x, float y) {
        // Movement under 10 dp in total counts as a tap.
        if (m_touchTrail < CAROUSEL_TOUCH_THRESHOLD) {
            onItemTap(x, y);
        } else {
            // Counts the filled samples; a slot with time 0 is one that is still empty after the
            // reset in onTouchEventDown.
            int i = 0;
            while ((i < CAROUSEL_TIMED_POSITIONS_NUMBER) && (m_timedPositions.get(i).m_time != 0L)) {
                ++i;
            }
            float v = 0.0f;
            if (i > 1) {
                long timeSpan = m_timedPositions.get(0).m_time - m_timedPositions.get(i - 1).m_time;
                if (timeSpan != 0L) {
                    // The velocity is oldest minus newest, so its sign is opposite to the finger
                    // direction. A finger moving from x 100 to 400 in 100 ms gives -3 px/ms.
                    v = (m_timedPositions.get(i - 1).m_pos - m_timedPositions.get(0).m_pos) / timeSpan;
                }
            }

            // The speed is limited to 1 dp per ms, keeping its sign.
            if (Math.abs(v) > CAROUSEL_MAX_SCROLL_SPEED) {
                v = CAROUSEL_MAX_SCROLL_SPEED * (v > 0.0f ? 1.0f : -1.0f);
            }

            // With v = -2 px/ms: time = 2 / 0.006 ≈ 333 ms, and distance ≈ -667 - 333 = -1000, so
            // the target is offset + 1000 and the content keeps moving with the finger.
            float time = Math.abs(v / CAROUSEL_SCROLL_DECELERATION_K);
            float distance = v * time + CAROUSEL_SCROLL_DECELERATION_K * time * time * (v > 0.0f ? 1.0f : -1.0f) * 0.5f;

            // Slow flings still animate for at least 200 ms.
            if (time < CAROUSEL_SCROLL_TO_SELECTED_DURATION) {
                time = CAROUSEL_SCROLL_TO_SELECTED_DURATION;
            }

            // The target may lie past either end; setScrollOffset clamps it and bounces back.
            m_scrollAnimation.setFloatValues(m_scrollOffset - distance);
            m_scrollAnimation.setDuration((long)time);
            m_scrollAnimation.start();
        }
        return true;
    }

    /**
     * Hit-tests the frame rects. The list is sorted by scale, so the last match is the topmost
     * tile. A hit centres the tile, applies it and closes the carousel; a miss only logs an event
     * and the carousel stays open.
     */
    private void onItemTap(float x, float y) {
        Item selected = null;

        for (Item item : m_items) {
            if (item.m_frameRect.contains(x, y)) {
                selected = item;
            }
        }

        if (selected != null) {
            // -(flatPos - offset) equals -m_index * itemStep, the offset that centres this tile.
            m_scrollAnimation.setFloatValues(-(selected.m_flatPos - m_scrollOffset));
            m_scrollAnimation.setDuration(CAROUSEL_SCROLL_TO_SELECTED_DURATION);
            m_scrollAnimation.start();

            if (m_mode == Mode.BACKGROUNDS) {
                // The trailing background tile has an empty name and opens the image picker
                // instead of choosing a background.
                if (selected.m_name.isEmpty()) {
                    MainActivity.getInstance().startImagePickerIntent();
                } else {
                    MainActivity.getOptions().setCurrentBackground(selected.m_name, false);
                }
            } else {
                MainActivity.getOptions().setCurrentSkin(selected.m_name);
            }

            MainActivity.analyticsCustomEvent("carousel_event", "event_type", "itemSelectedMode" + Carousel.ModeToString(m_mode));

            stop();
        } else {
            MainActivity.analyticsCustomEvent("carousel_event", "event_type", "closedMode" + Carousel.ModeToString(m_mode));
        }
    }

    /**
     * Setter driven by m_scrollAnimation. When the value passes the overshoot limits it is
     * clamped, the running animation is cancelled and a 100 ms animation springs back to the
     * nearer end.
     */
    public void setScrollOffset(float offset) {
        m_scrollOffset = offset;

        if (checkContentPos()) {
            m_scrollAnimation.cancel();
            m_scrollAnimation.setDuration(100L);
            if (m_scrollOffset > 0.0f) {
                m_scrollAnimation.setFloatValues(0.0f);
            }
            if (m_scrollOffset < m_maxOffset) {
                m_scrollAnimation.setFloatValues(m_maxOffset);
            }
            m_scrollAnimation.start();
        }
        invalidate();
    }

    /**
     * Setter driven by the show and hide animators; each call only redraws.
     */
    public void setYOffset(float offset) {
        m_YOffset = offset;
        invalidate();
    }

    /**
     * Clamps the offset to [m_maxOffset - overshoot, overshoot] and returns true when it had to
     * move it. At density 2 the overshoot is 200 px, so 250 becomes 200.
     */
    private boolean checkContentPos() {
        boolean changed = false;
        if (m_scrollOffset < m_maxOffset - CAROUSEL_OVERSHOOT_DISTANCE) {
            m_scrollOffset = m_maxOffset - CAROUSEL_OVERSHOOT_DISTANCE;
            changed = true;
        }

        if (m_scrollOffset > CAROUSEL_OVERSHOOT_DISTANCE) {
            m_scrollOffset = CAROUSEL_OVERSHOOT_DISTANCE;
            changed = true;
        }

        return changed;
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Only m_hideAnimation has this listener. It saves the skins scroll position for the next
        // start, saves the settings and updates the unlock buttons.
        if (animator == m_hideAnimation) {
            setVisibility(INVISIBLE);
            if (m_mode == Mode.SKINS) {
                SettingsManager.getInstance().m_skinsCarouselScrollPos = m_scrollOffset;
            }
            SettingsManager.getInstance().saveSettings();
            MainActivity.getInstance().updateUnlockButtons();
        }
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right,
            int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Rebuilds the carousel without logging analytics; this also replays the slide-up
        // animation from the bottom.
        if (m_isActive) {
            start(m_mode, false);
        }
    }
}
