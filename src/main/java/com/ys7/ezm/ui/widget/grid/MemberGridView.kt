/*
 * Shows up to nine member tiles in a grid of at most three columns and three rows, sizing every
 * tile to one shared 16:9 or 9:16 box that fits the padded content area. setMember copies the
 * list, reuses existing child tiles by index, adds or removes MemberGridItemView children and
 * rebinds each one through bindView. bindView hands each tile the shared textureViews map and then
 * reports the bind to bindCallback. onMeasure picks portrait or landscape sizing and stores
 * childWidth, childHeight and edgeOffset, and onLayout places the children from those stored
 * values, so layout depends on the most recent measure. The remaining public methods find tiles by
 * stream id and update them in place.
 */
package com.ys7.ezm.ui.widget.grid

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import com.pellalio.vcs.AccountPage
import com.pellalio.vcs.MemberDto
import com.pellalio.vcs.MemberGridItemView
import com.pellalio.vcs.Models
import com.pellalio.vcs.UiUtils
import com.ys7.ezm.ui.widget.EzmTextureView

/**
 * Sizing reads members.size while onLayout switches on childCount. After setMember both are equal,
 * because surplus children are removed and missing ones are added, so the two stay in step only
 * while children are changed through setMember.
 */
class MemberGridView : ViewGroup {

    companion object {
        /**
         * The body is empty, so every log call produces no output, although each string template
         * is still built before the call.
         */
        fun log(txt: String) {
            // 日志输出为空实现
        }
    }
    /**
     * childWidth, childHeight and edgeOffset are written only by the calculate methods during
     * onMeasure and read by onLayout, so a layout pass uses whatever the previous measure left.
     */
    private var childWidth = 0 // 单个item的宽度
    private var childHeight = 0 // 单个item的高度
    /**
     * Set once in initView to 1dp converted to pixels; the same value separates tiles both
     * horizontally and vertically.
     */
    private var gap = 0 // item间隙 dp转为px后的值
    private lateinit var inflater: LayoutInflater
    /**
     * Copied into a tile only when setMember creates it, so assigning a new listener later does
     * not reach tiles that already exist; the grid's own click handler reads this field each time
     * it fires.
     */
    var onDoubleClickListener: AccountPage.Listener? = null
    /**
     * Read fresh on every bindView call, so replacing it affects the next bind or refresh; null
     * skips the callback entirely.
     */
    var bindCallback: MemberDto.OnAccountActionListener? = null
    /**
     * Passed unchanged as the last argument of every onAccountAction call.
     */
    var adapterPosition = 0
    /**
     * Holds at most nine accounts after setMember; its size decides which sizing branch onMeasure
     * uses and whether bindView reports more than four members.
     */
    var members: MutableList<Models.Account> = mutableListOf()
    /**
     * Handed to each tile's bindAccount and read by getTextureView and setIgnoreLoading; cleared
     * at the start of every setMember, so only entries stored during the latest bind pass remain.
     */
    private val textureViews: MutableMap<Int, EzmTextureView> = mutableMapOf()

    /**
     * All three constructors call initView, so gap and the click handler are ready whichever one
     * the framework or code uses.
     */
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
    }

    /**
     * The calculate methods set this during measure, and onLayout then overwrites it from the real
     * view size before reading it.
     */
    private var portrait = true // 是否竖屏

    private fun initView() {
        inflater = LayoutInflater.from(context)
        // dpToPx receives 1f, so the gap scales with screen density rather than being one raw
        // pixel.
        gap = context.let { UiUtils.dpToPx(it, 1f) }
        // A tap anywhere on the grid is forwarded as onSingleTap to the same listener the
        // tiles get for double clicks.
        this.setOnClickListener {
            onDoubleClickListener?.onSingleTap()
        }
    }

    /**
     * Replaces the shown members and keeps the child views in step with them. Example: with six
     * tiles on screen and four new accounts, children 5 and 4 are removed, children 0 to 3 are
     * rebound and a layout is requested. With four tiles and six accounts, tiles 0 to 3 are
     * rebound and two new tiles are added. An empty list removes every child.
     */
    fun setMember(members: List<Models.Account>) {
        this.members.clear()
        // Only the first nine accounts are kept because onLayout has placements for one to nine
        // children; with twelve accounts the last three are dropped.
        val limitList = if (members.size > 9) {
            members.subList(0, 9)
        } else {
            members
        }
        this.members.addAll(limitList)
        var reqLayout = false
        // 移掉多余的view
        if (childCount > limitList.size) {
            val last = childCount - 1
            // Removing from the highest index downward keeps the indices of the views still to be
            // removed valid.
            for (index in last downTo limitList.size) {
                removeViewAt(index)
            }
            reqLayout = true
        }
        var i = 0
        // Cleared before any bind so that accounts from the previous list do not remain reachable
        // through getTextureView.
        textureViews.clear()
        for (account in limitList) {
            // A child already at index i is reused and rebound, so it keeps the double-click
            // listener it got when it was created.
            val exist = childCount > i
            if (exist) {
                // 已存在的view处理
                val memberView = getChildAt(i) as MemberGridItemView
                bindView(account, memberView)
            } else {
                val view = MemberGridItemView(context)
                view.onDoubleClickListener = onDoubleClickListener
                bindView(account, view)
                // The MATCH_PARENT params do not decide the tile size, because onMeasure measures
                // every child with exact childWidth and childHeight specs.
                addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                reqLayout = true
            }
            i++
        }

        // A layout is requested only when children were added or removed; rebinding the same
        // number of tiles leaves the current sizes and positions in place.
        if (reqLayout) {
            requestLayout()
        }
    }

    /**
     * Rebinds only the first tile whose stored account has the same streamId, replacing its data
     * with the passed account; nothing happens when no tile matches.
     */
    fun updateMember(account: Models.Account) {
        for (index in 0 until childCount) {
            val memberView = getChildAt(index)
            if (memberView is MemberGridItemView) {
                val memberAccount = memberView.account
                if (memberAccount != null && memberAccount.streamId == account.streamId) {
                    bindView(account, memberView)
                    break
                }
            }
        }
    }

    /**
     * Rebinds every tile with the account it already holds, skipping tiles with none; each rebind
     * also fires bindCallback once.
     */
    fun refreshMembers() {
        for (index in 0 until childCount) {
            val memberView = getChildAt(index)
            if (memberView is MemberGridItemView) {
                val account = memberView.account
                if(account != null) {
                    bindView(account, memberView)
                }
            }
        }
    }

    /**
     * Updates the audio level of the first tile with this stream id, but only when that tile's
     * stored account reports its audio state as DS_Active; otherwise the level is dropped.
     */
    fun setAudioLevel(streamId: Int, level: Int) {
        for (index in 0 until childCount) {
            val memberView = getChildAt(index)
            if (memberView is MemberGridItemView) {
                val memberAccount = memberView.account
                if (memberAccount != null && memberAccount.streamId == streamId && memberView.account?.audioState == Models.DeviceState.DS_Active) {
                    memberView.setMemberAudioLevel(level)
                    break
                }
            }
        }
    }


    /**
     * Applies the flag only to texture views present in the map at call time; views stored by a
     * later setMember do not receive it.
     */
    fun setIgnoreLoading(ignore: Boolean) {
        for (pair in textureViews.entries) {
            val view = pair.value
            view.ignoreLoading = ignore
        }
    }

    /**
     * Returns null when no entry was stored under this id during the latest bind pass.
     */
    fun getTextureView(streamId: Int): EzmTextureView? {
        return textureViews[streamId]
    }

    /**
     * 绑定人员
     */
    private fun bindView(account: Models.Account, view: MemberGridItemView) {
        // The third bindAccount argument is true unless a callback is set and its position is 0.
        // Example: no callback gives true, position 0 gives false and position 2 gives true. The
        // callback's second argument is members.size > 4, so five members send true and four send
        // false. Because setMember fills members before binding, that count is the final one for
        // the new list.
        val callback = bindCallback
        view.bindAccount(
            account,
            textureViews,
            !(callback != null && callback.position == 0)
        )
        callback?.onAccountAction(
            account,
            if (members.size > 4) {
                true
            } else {
                false
            },
            false,
            adapterPosition
        )

    }

    /**
     * A tile with no account is looked up with stream id 0, so it counts as selected whenever the
     * list contains 0.
     */
    fun setSelectedStreams(streamIds: List<Int>) {
        for (index in 0 until childCount) {
            val view = getChildAt(index) as? MemberGridItemView ?: continue
            val account = view.account
            view.setSelected(streamIds.contains(account?.streamId ?: 0))
        }
    }

    // 居中排列时的边缘偏移
    private var edgeOffset = 0


    /**
     * Portrait tiles are tall, with a 9:16 width-to-height ratio, and each branch first sizes
     * tiles from the width. If the rows would be taller than the content, it resizes from the
     * height and sets edgeOffset to centre the columns horizontally. Example with two members,
     * content 1080 by 1920 and gap 3: width (1080 - 3) / 2 = 538 and height 538 * 16 / 9 = 956,
     * which fits, so edgeOffset stays 0.
     */
    private fun calculatePortraitSize(parentContentWidth: Int, parentContentHeight: Int) {
        /**
         * 是否竖屏
         */
        portrait = true
        edgeOffset = 0
        when (members.size) {
            0, 1 -> {
                childWidth = parentContentWidth
                childHeight = parentContentHeight
            }
            2 -> {
                // 竖屏
                val singleWidth: Int = (parentContentWidth - gap) / 2
                childWidth = singleWidth
                val singleHeight: Int = singleWidth * 16 / 9
                childHeight = singleHeight
                // The two-member case has one row, so its fit check compares a single tile height
                // with the content height, while the three- to six-member cases below compare two
                // rows.
                if (singleHeight > parentContentHeight) {
                    val singleHeight: Int = (parentContentHeight - gap) / 2
                    childHeight = singleHeight
                    val singleWidth = singleHeight * 9 / 16
                    childWidth = singleWidth
                    edgeOffset = (parentContentWidth - gap - singleWidth * 2) / 2
                }
            }
            3 -> {
                // 竖屏
                val singleWidth: Int = (parentContentWidth - gap) / 2
                childWidth = singleWidth
                val singleHeight: Int = singleWidth * 16 / 9
                childHeight = singleHeight
                // Three members use two rows, the second holding one tile, so the check doubles
                // the height. Example: 538 * 2 = 1912 fits in 1920, but content 1800 tall triggers
                // the fallback.
                if (singleHeight * 2 > parentContentHeight) {
                    val singleHeight: Int = (parentContentHeight - gap) / 2
                    childHeight = singleHeight
                    val singleWidth = singleHeight * 9 / 16
                    childWidth = singleWidth
                    edgeOffset = (parentContentWidth - gap - singleWidth * 2) / 2
                }
            }
            4 -> {
                // 竖屏
                val singleWidth: Int = (parentContentWidth - gap) / 2
                childWidth = singleWidth
                val singleHeight: Int = singleWidth * 16 / 9
                childHeight = singleHeight
                if (singleHeight * 2 > parentContentHeight) {
                    val singleHeight: Int = (parentContentHeight - gap) / 2
                    childHeight = singleHeight
                    val singleWidth = singleHeight * 9 / 16
                    childWidth = singleWidth
                    edgeOffset = (parentContentWidth - gap - singleWidth * 2) / 2
                }
            }
            5 -> {
                // 竖屏
                val singleWidth: Int = (parentContentWidth - gap * 2) / 3
                childWidth = singleWidth
                val singleHeight = singleWidth * 16 / 9
                childHeight = singleHeight
                if (singleHeight * 2 > parentContentHeight) {
                    val singleHeight: Int = (parentContentHeight - gap) / 2
                    childHeight = singleHeight
                    val singleWidth = singleHeight * 9 / 16
                    childWidth = singleWidth
                    // With three columns the leftover width after three tiles and two gaps is
                    // split evenly. Example: content 1080, gap 3, tile 400: (1080 - 6 - 1200) / 2
                    // gives -63, so the tiles run past the left edge.
                    edgeOffset = (parentContentWidth - gap * 2 - singleWidth * 3) / 2
                }
            }
            6 -> {
                // 竖屏
                val singleWidth: Int = (parentContentWidth - gap * 2) / 3
                childWidth = singleWidth
                val singleHeight = singleWidth * 16 / 9
                childHeight = singleHeight
                if (singleHeight * 2 > parentContentHeight) {
                    val singleHeight: Int = (parentContentHeight - gap) / 2
                    childHeight = singleHeight
                    val singleWidth = singleHeight * 9 / 16
                    childWidth = singleWidth
                    edgeOffset = (parentContentWidth - gap * 2 - singleWidth * 3) / 2
                }
            }
            else -> {
                // 竖屏
                val singleWidth: Int = (parentContentWidth - gap * 2) / 3
                childWidth = singleWidth
                // Centres the pixels lost to integer division. Example: content 1082 gives 1076 %
                // 3 = 2, so edgeOffset is 1; content 1080 gives 0.
                edgeOffset = (parentContentWidth - gap * 2) % 3 / 2
                val singleHeight = singleWidth * 16 / 9
                childHeight = singleHeight
                log("MemberGridView===========calculateChildSizePortrait[首次计算]===childWidth:$childWidth childHeight:$childHeight gap:$gap")
                // Example fallback with content 1080 by 1700: 1908 exceeds 1700, so height becomes
                // (1700 - 6) / 3 = 564, width 564 * 9 / 16 = 317 and edgeOffset (1080 - 6 - 951) /
                // 2 = 61.
                if (singleHeight * 3 > parentContentHeight) {
                    val singleHeight: Int = (parentContentHeight - gap * 2) / 3
                    childHeight = singleHeight
                    val singleWidth = singleHeight * 9 / 16
                    val count = 3
                    childWidth = singleWidth
                    edgeOffset = (parentContentWidth - gap * 2 - singleWidth * count) / 2
                }
            }
        }
        log("MemberGridView===========calculateChildSizePortrait===childWidth:$childWidth childHeight:$childHeight gap:$gap")
    }

    /**
     * Landscape tiles are wide at 16:9. Here edgeOffset is a vertical offset in the three-, four-
     * and seven-or-more cases and a horizontal one in the five- and six-member cases, matching
     * which axis was resized in the fallback.
     */
    private fun calculateLandscapeSize(parentContentWidth: Int, parentContentHeight: Int) {
        portrait = false
        edgeOffset = 0
        when (members.size) {
            0, 1 -> {
                childWidth = parentContentWidth
                childHeight = parentContentHeight
            }
            // Two members are sized from the width alone, with no height check. Example: content
            // 1920 by 1080 and gap 3 give width 958 and height 958 * 9 / 16 = 538.
            2 -> {
                // 横屏 单个宽度
                val singleWidth: Int = (parentContentWidth - gap) / 2
                childWidth = singleWidth
                val singleHeight: Int = singleWidth * 9 / 16
                childHeight = singleHeight
            }
            3 -> {
                // 横屏 单个宽度
                val singleHeight: Int = (parentContentHeight - gap) / 2
                childHeight = singleHeight
                val singleWidth: Int = singleHeight * 16 / 9
                childWidth = singleWidth
                if (singleWidth * 2 > parentContentWidth) {
                    val singleWidth: Int = (parentContentWidth - gap) / 2
                    childWidth = singleWidth
                    val singleHeight = singleWidth * 9 / 16
                    childHeight = singleHeight
                    // After the fallback the tiles are narrower than the content is tall, so the
                    // leftover height is split to centre the two rows. onLayout adds this to the
                    // top for three and four tiles.
                    edgeOffset = (parentContentHeight - gap - singleHeight * 2) / 2
                }
            }
            4 -> {
                // 横屏 单个宽度
                val singleHeight: Int = (parentContentHeight - gap) / 2
                childHeight = singleHeight
                val singleWidth: Int = singleHeight * 16 / 9
                childWidth = singleWidth
                if (singleWidth * 2 > parentContentWidth) {
                    val singleWidth: Int = (parentContentWidth - gap) / 2
                    childWidth = singleWidth
                    val singleHeight = singleWidth * 9 / 16
                    childHeight = singleHeight
                    edgeOffset = (parentContentHeight - gap - singleHeight * 2) / 2
                }
            }
            5 -> {
                // 横屏 单个宽度
                val singleWidth: Int = (parentContentWidth - gap * 2) / 3
                childWidth = singleWidth
                edgeOffset = (parentContentWidth - gap * 2) % 3 / 2
                val singleHeight = singleWidth * 9 / 16
                childHeight = singleHeight
                if (singleHeight * 2 > parentContentHeight) {
                    // This fallback divides the height by 2 while keeping a single gap.
                    val singleHeight: Int = (parentContentHeight - gap) / 2
                    childHeight = singleHeight
                    val singleWidth: Int = singleHeight * 16 / 9
                    childWidth = singleWidth
                    // onLayout's landscape branch for five and six tiles does its own centring and
                    // does not read this offset.
                    edgeOffset = (parentContentWidth - gap * 2 - singleWidth * 3) / 2
                }
            }
            6 -> {
                // 横屏 单个宽度
                val singleWidth: Int = (parentContentWidth - gap * 2) / 3
                childWidth = singleWidth
                edgeOffset = (parentContentWidth - gap * 2) % 3 / 2
                val singleHeight = singleWidth * 9 / 16
                childHeight = singleHeight
                if (singleHeight * 2 > parentContentHeight) {
                    val singleHeight: Int = (parentContentHeight - gap) / 2
                    childHeight = singleHeight
                    val singleWidth: Int = singleHeight * 16 / 9
                    childWidth = singleWidth
                    edgeOffset = (parentContentWidth - gap * 2 - singleWidth * 3) / 2
                }
            }
            else -> {
                // 横屏 单个宽度
                val singleHeight: Int = (parentContentHeight - gap * 2) / 3
                childHeight = singleHeight
                edgeOffset = (parentContentHeight - gap * 2) % 3 / 2
                val singleWidth = singleHeight * 16 / 9
                childWidth = singleWidth
                if (singleWidth * 3 > parentContentWidth) {
                    val singleWidth: Int = (parentContentWidth - gap * 2) / 3
                    childWidth = singleWidth
                    val singleHeight = singleWidth * 9 / 16
                    val count = 3
                    childHeight = singleHeight
                    edgeOffset = (parentContentHeight - gap * 2 - singleHeight * count) / 2
                }
            }
        }
        log("MemberGridView===========calculateChildSizeLandscape===childWidth:$childWidth childHeight:$childHeight gap:$gap")
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        // Only logs; the grid does not resize here but in onMeasure, from whatever dimensions the
        // parent passes next.
        super.onConfigurationChanged(newConfig)
        log("MemberGridView===========onConfigurationChanged:${newConfig?.orientation}")
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        log("MemberGridView===========onSizeChanged:w:$w h:$h oldw:$oldw oldh:$oldh")
    }


    /**
     * Takes the spec sizes whatever the spec mode is, so an UNSPECIFIED spec reporting 0 gives
     * zero content and zero-sized tiles. The content is treated as portrait only when it is
     * strictly narrower than tall; a square area uses landscape sizing.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val specWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        val specHeightSize = MeasureSpec.getSize(heightMeasureSpec)
        val parentPaddingLeft = paddingLeft
        val parentPaddingRight = paddingRight
        val parentPaddingTop = paddingTop
        val parentPaddingBottom = paddingBottom
        // 父容器除了padding的剩余布局空间
        val parentContentWidth = specWidthSize - parentPaddingLeft - parentPaddingRight
        val parentContentHeight = specHeightSize - parentPaddingTop - parentPaddingBottom
        if (parentContentWidth < parentContentHeight) {
            calculatePortraitSize(parentContentWidth, parentContentHeight)
        } else {
            calculateLandscapeSize(parentContentWidth, parentContentHeight)
        }
        log("MemberGridView===========onMeasure===availableWidth:$parentContentWidth availableHeight:$parentContentHeight")

        // Every child gets the same EXACTLY specs, so all tiles share one size whatever their own
        // layout params say.
        val childMeasureWidth = MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY)
        val childMeasureHeight = MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
        // 所有子控件使用相同的尺寸
        val childCount = this.childCount
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            child.measure(childMeasureWidth, childMeasureHeight)
        }
        // The grid always claims the full spec size, not the size of the tiles, and leaves the
        // unused space around them empty.
        setMeasuredDimension(specWidthSize, specHeightSize)
    }

    /**
     * 为child分配位置和大小（包括间隔）
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        // Positions children from the childWidth, childHeight and edgeOffset computed in the last
        // onMeasure. Orientation is derived again here from the full size including padding, while
        // onMeasure compared the padded content size, so uneven padding can make the two choices
        // differ.
        val parentPaddingLeft = paddingLeft
        val parentPaddingRight = paddingRight
        val parentPaddingTop = paddingTop
        val parentPaddingBottom = paddingBottom
        val parentRealWidth = this.right - this.left
        val parentRealHeight = this.bottom - this.top
        portrait = parentRealWidth < parentRealHeight
        // 父容器除了padding的剩余布局空间
        val parentContentWidth = parentRealWidth - parentPaddingLeft - parentPaddingRight
        val parentContentHeight = parentRealHeight - parentPaddingTop - parentPaddingBottom
        // 如果获取不到有效的尺寸，则不执行布局行为
        if (parentContentWidth == 0 || parentContentHeight == 0) {
            return
        }
        // No branch runs for zero children, and setMember never leaves more than nine.
        when (childCount) {
            // With one member the tile was measured to the full content size, so it simply starts
            // at the padding corner.
            1 -> {
                // 一个容器情况不需要考虑 portrait & landscape
                val view = getChildAt(0)
                val x = parentPaddingLeft
                val y = parentPaddingTop
                view.layout(x, y, x + childWidth, y + childHeight)
            }
            2 -> {
                val view = getChildAt(0)
                val view2 = getChildAt(1)
                // In portrait, two tiles sit side by side from the left padding and are centred
                // vertically; this branch does not read edgeOffset. Example: content 1920 tall
                // with tiles 956 tall gives y = (1920 - 956) / 2 = 482.
                if (portrait) {
                    val x = parentPaddingLeft
                    val y = parentPaddingTop + (parentContentHeight - childHeight) / 2
                    view.layout(x, y, x + childWidth, y + childHeight)

                    val x2 = x + childWidth + gap
                    val y2 = y
                    view2.layout(x2, y2, x2 + childWidth, y2 + childHeight)
                } else {
                    val x = parentPaddingLeft + (parentContentWidth - childWidth * 2 - gap) / 2
                    val y = parentPaddingTop + (parentContentHeight - childHeight) / 2
                    view.layout(x, y, x + childWidth, y + childHeight)

                    val x2 = x + childWidth + gap
                    val y2 = y
                    view2.layout(x2, y2, x2 + childWidth, y2 + childHeight)
                }
            }
            3 -> {
                val view = getChildAt(0)
                val view2 = getChildAt(1)
                val view3 = getChildAt(2)
                var x: Int
                var y: Int
                // Portrait adds edgeOffset horizontally and centres the two rows vertically;
                // landscape centres the pair horizontally and uses edgeOffset as the top offset.
                if (portrait) {
                    x = parentPaddingLeft + edgeOffset
                    y = parentPaddingTop + (parentContentHeight - childHeight * 2 - gap) / 2
                } else {
                    x = parentPaddingLeft + (parentContentWidth - childWidth * 2 - gap) / 2
                    y = parentPaddingTop + edgeOffset
                }
                view.layout(x, y, x + childWidth, y + childHeight)

                x += childWidth + gap
                var y2 = y
                view2.layout(x, y2, x + childWidth, y2 + childHeight)

                // 回到第一个item的x，再右移半个宽度
                x -= childWidth + gap - childWidth / 2
                // After the second tile x equals x0 + childWidth + gap, and subtracting childWidth
                // + gap - childWidth / 2 leaves x0 + childWidth / 2. Example: x0 0 and tiles 538
                // wide put the third tile at 269 on the second row.
                y2 += childHeight + gap
                view3.layout(x, y2, x + childWidth, y2 + childHeight)
            }
            4 -> {
                val view = getChildAt(0)
                val view2 = getChildAt(1)
                val view3 = getChildAt(2)
                val view4 = getChildAt(3)
                var x: Int
                var y: Int
                if (portrait) {
                    x = parentPaddingLeft + edgeOffset
                    y = parentPaddingTop + (parentContentHeight - childHeight * 2 - gap) / 2
                } else {
                    x = parentPaddingLeft + (parentContentWidth - childWidth * 2 - gap) / 2
                    y = parentPaddingTop + edgeOffset
                }
                view.layout(x, y, x + childWidth, y + childHeight)

                x += childWidth + gap
                var y2 = y
                view2.layout(x, y2, x + childWidth, y2 + childHeight)

                // y2 + childHeight + gap
                y2 = y + childHeight + gap
                // x still holds the second column, so stepping back childWidth + gap puts the
                // third tile under the first, and the right edge x - gap equals that left edge
                // plus childWidth.
                view3.layout(x - childWidth - gap, y2, x - gap, y2 + childHeight)
                view4.layout(x, y2, x + childWidth, y2 + childHeight)
            }
            5 -> {
                val view = getChildAt(0)
                val view2 = getChildAt(1)
                val view3 = getChildAt(2)
                val view4 = getChildAt(3)
                val view5 = getChildAt(4)
                var x: Int
                var y: Int
                if (portrait) {
                    x = parentPaddingLeft + edgeOffset
                    y = parentPaddingTop + (parentContentHeight - childHeight * 2 - gap) / 2
                } else {
                    // Landscape centring is clamped at zero, so when three tiles and two gaps are
                    // wider than the content the row starts at the padding edge instead of a
                    // negative offset.
                    x = parentPaddingLeft + ((parentContentWidth - childWidth * 3 - gap * 2) / 2).coerceAtLeast(0)
                    y = parentPaddingTop + ((parentContentHeight - childHeight * 2 - gap) / 2).coerceAtLeast(0)
                }
                val startX = x
                view.layout(x, y, x + childWidth, y + childHeight)

                x += childWidth + gap
                var y2 = y
                view2.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view3.layout(x, y2, x + childWidth, y2 + childHeight)
                val x2 = x

                // y2 + childHeight + gap
                y2 = y + childHeight + gap
                // The bottom pair is centred inside the content width. This x is computed from
                // paddingLeft without edgeOffset.
                x = parentPaddingLeft + (parentContentWidth - childWidth * 2 - gap) / 2
                view4.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view5.layout(x, y2, x + childWidth, y2 + childHeight)
                // startX and x2 + childWidth give the span of the top row, from the first tile's
                // left edge to the third tile's right edge.
                log("5个宫格===x:$startX y:$y 总宽(x2+childWidth):${x2.plus(childWidth)}")
            }
            6 -> {
                val view = getChildAt(0)
                val view2 = getChildAt(1)
                val view3 = getChildAt(2)
                val view4 = getChildAt(3)
                val view5 = getChildAt(4)
                val view6 = getChildAt(5)
                var x: Int
                var y: Int
                if (portrait) {
                    x = parentPaddingLeft + edgeOffset
                    y = parentPaddingTop + (parentContentHeight - childHeight * 2 - gap) / 2
                } else {
                    // Same clamped centring as the five-tile case; the second row returns to
                    // startX so both rows of three line up.
                    x = parentPaddingLeft + ((parentContentWidth - childWidth * 3 - gap * 2) / 2).coerceAtLeast(0)
                    y = parentPaddingTop + ((parentContentHeight - childHeight * 2 - gap) / 2).coerceAtLeast(0)
                }
                val startX = x
                view.layout(x, y, x + childWidth, y + childHeight)

                x += childWidth + gap
                var y2 = y
                view2.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view3.layout(x, y2, x + childWidth, y2 + childHeight)
                // y2 + childHeight + gap
                y2 = y + childHeight + gap
                x = startX
                view4.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view5.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view6.layout(x, y2, x + childWidth, y2 + childHeight)
            }
            7 -> {
                val view = getChildAt(0)
                val view2 = getChildAt(1)
                val view3 = getChildAt(2)
                val view4 = getChildAt(3)
                val view5 = getChildAt(4)
                val view6 = getChildAt(5)
                val view7 = getChildAt(6)
                var x: Int
                var y: Int
                if (portrait) {
                    x = parentPaddingLeft + edgeOffset
                    // Three rows in portrait are centred vertically with the clamp, while
                    // edgeOffset gives the horizontal start computed in onMeasure.
                    y = parentPaddingTop + ((parentContentHeight - childHeight * 3 - gap * 2) / 2).coerceAtLeast(0)
                } else {
                    x = parentPaddingLeft + ((parentContentWidth - childWidth * 3 - gap * 2) / 2).coerceAtLeast(0)
                    y = parentPaddingTop + edgeOffset
                }
                val startX = x
                view.layout(x, y, x + childWidth, y + childHeight)

                x += childWidth + gap
                var y2 = y
                view2.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view3.layout(x, y2, x + childWidth, y2 + childHeight)
                // y2 + childHeight + gap
                y2 = y + childHeight + gap
                x = startX
                view4.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view5.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view6.layout(x, y2, x + childWidth, y2 + childHeight)
                // y2 + childHeight + gap
                y2 = y2 + childHeight + gap
                // The single seventh tile sits in the middle column, one tile width plus one gap
                // right of startX.
                x = startX + childWidth + gap
                view7.layout(x, y2, x + childWidth, y2 + childHeight)
            }
            8 -> {
                val view = getChildAt(0)
                val view2 = getChildAt(1)
                val view3 = getChildAt(2)
                val view4 = getChildAt(3)
                val view5 = getChildAt(4)
                val view6 = getChildAt(5)
                val view7 = getChildAt(6)
                val view8 = getChildAt(7)
                var x: Int
                var y: Int
                if (portrait) {
                    x = parentPaddingLeft + edgeOffset
                    y = parentPaddingTop + ((parentContentHeight - childHeight * 3 - gap * 2) / 2).coerceAtLeast(0)
                } else {
                    x = parentPaddingLeft + ((parentContentWidth - childWidth * 3 - gap * 2) / 2).coerceAtLeast(0)
                    y = parentPaddingTop + edgeOffset
                }
                val startX = x
                view.layout(x, y, x + childWidth, y + childHeight)

                x += childWidth + gap
                var y2 = y
                view2.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view3.layout(x, y2, x + childWidth, y2 + childHeight)
                // y2 + childHeight + gap
                y2 = y + childHeight + gap
                x = startX
                view4.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view5.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view6.layout(x, y2, x + childWidth, y2 + childHeight)
                // y2 + childHeight + gap
                y2 = y2 + childHeight + gap
                // The last two tiles are centred in the content width, as in the five-tile case,
                // from paddingLeft without edgeOffset.
                x = parentPaddingLeft + (parentContentWidth - childWidth * 2 - gap) / 2
                view7.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view8.layout(x, y2, x + childWidth, y2 + childHeight)
            }
            9 -> {
                val view = getChildAt(0)
                val view2 = getChildAt(1)
                val view3 = getChildAt(2)
                val view4 = getChildAt(3)
                val view5 = getChildAt(4)
                val view6 = getChildAt(5)
                val view7 = getChildAt(6)
                val view8 = getChildAt(7)
                val view9 = getChildAt(8)
                var x: Int
                var y: Int
                if (portrait) {
                    x = parentPaddingLeft + edgeOffset
                    y = parentPaddingTop + ((parentContentHeight - childHeight * 3 - gap * 2) / 2).coerceAtLeast(0)
                } else {
                    x = parentPaddingLeft + ((parentContentWidth - childWidth * 3 - gap * 2) / 2).coerceAtLeast(0)
                    y = parentPaddingTop + edgeOffset
                }
                val startX = x
                view.layout(x, y, x + childWidth, y + childHeight)

                x += childWidth + gap
                var y2 = y
                view2.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view3.layout(x, y2, x + childWidth, y2 + childHeight)
                // y2 + childHeight + gap
                y2 = y + childHeight + gap
                x = startX
                view4.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view5.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view6.layout(x, y2, x + childWidth, y2 + childHeight)
                // y2 + childHeight + gap
                y2 = y2 + childHeight + gap
                // Each of the three rows restarts at startX, so the nine tiles form aligned
                // columns.
                x = startX
                view7.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view8.layout(x, y2, x + childWidth, y2 + childHeight)
                x += childWidth + gap
                view9.layout(x, y2, x + childWidth, y2 + childHeight)
            }
        }
    }

}
