/*
 * Shows a group call as a three-column spanned grid of member tiles, plus a full-screen view for
 * the host's shared stream. The adapter's list of VideoItemDto is the shared state: each tile
 * holds either a joined Account or a WaitingAccount placeholder, and its viewMode is both span
 * sizes, so the first tile can take 3x3, 2x2 or 1x1 cells. Controller callbacks add, fill, remove
 * and update tiles, then re-run the first-tile span rules. Taps go through GridItemListener, which
 * swaps tiles or opens the share view. Orientation changes swap constraint sets and control bars,
 * and a delayed task hides the bar while sharing.
 */
package com.ys7.ezm.ui.mediacall

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.media.AudioDeviceInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.util.Pair
import androidx.recyclerview.widget.DefaultItemAnimator
import com.pellalio.vcs.CallControlBar
import com.pellalio.vcs.GroupShareBinding
import com.pellalio.vcs.Logger
import com.pellalio.vcs.MediaController
import com.pellalio.vcs.Models.Account
import com.pellalio.vcs.Register.WaitingAccount
import com.pellalio.vcs.MeetingCallController
import com.pellalio.vcs.RoomViewBase
import com.pellalio.vcs.Size2
import com.pellalio.vcs.SystemUtils2
import com.pellalio.vcs.UiUtils
import com.pellalio.vcs.VideoItemDto
import com.pellalio.vcs.util.audioRouter.AudioRouterManager
import com.gyf.immersionbar.ImmersionBar
import com.norbeza.android.VCS_EVENT_TYPE
import com.ys7.ezm.R
import com.ys7.ezm.application.EzmSDK
import com.ys7.ezm.entity.FrameCache
import com.ys7.ezm.http.response.bean.MtMemBean
import com.ys7.ezm.ui.adapter.mediacall.GridItemHolder
import com.ys7.ezm.ui.mediacall.layoutmanager.SpannedGridLayoutManager
import com.ys7.ezm.ui.presenter.SharePicController
import com.ys7.ezm.ui.widget.EzmTextureView
import com.ys7.ezm.ui.widget.rvbase.BaseAdapter
import com.ys7.ezm.ui.widget.rvbase.BaseDto
import com.ys7.ezm.ui.widget.rvbase.DtoStyle

/**
 * Room view whose tiles and share view are both fed by the same MeetingCallController; every list
 * change goes through mAdapter.data and is followed by a notify call so the grid stays in step.
 */
class GroupCallView(context: Context,callback: MeetingCallController) :
    RoomViewBase(context,callback){
    /**
     * Chooses which bottom bar (portrait or landscape) toggleBottomBar and autoHideBottomBar
     * animate.
     */
    private var isPortrait = true
    private lateinit var mAdapter: BaseAdapter
    /**
     * Posted with a 3000 ms delay on the EzmSDK handler; callers remove it before reposting so
     * only one hide is pending.
     */
    private val hideBarRunnable = Runnable { autoHideBottomBar() }
    /**
     * One listener instance is set as the callback of every tile, so all taps route back to this
     * view.
     */
    private val gridItemListener = GridItemListener(callback,this)
    /**
     * Handed to every CallControlBar built here; all its MediaController methods do nothing.
     */
    private val emptyListener = EmptyCallListener()
    /**
     * Maps stream id to the texture view currently bound for it; filled by
     * GridItemListener.bindTextureView, cleared per stream in onAccountAdded, read by
     * getStreamView.
     */
    private val textureViews = mutableMapOf<Int,EzmTextureView>()
    private lateinit var binding :GroupShareBinding
    /**
     * Both sets are cloned once in initViews and applied to groupShareContainer on each
     * orientation change.
     */
    private var portraitConstraints: ConstraintSet? = null
    private var landscapeConstraints: ConstraintSet? = null
    /**
     * Binding and initViews run only when inflation returned a view; otherwise binding and
     * mAdapter stay uninitialized and any later use of them throws.
     */
    init{
        videoView = LayoutInflater.from(context)
            .inflate(R.layout.ezm_layout_mediacall_group_root,null,false)
        if(videoView != null){
            binding = GroupShareBinding.bind(videoView!!)
            initViews()
        }
    }

    /**
     * Returns the root inflated in init; the non-null assertion throws if inflation failed.
     */
    override fun createView(): View {
        return videoView!!
    }
    /**
     * Builds grid, adapter, control bar and constraint sets, then loads data; initData must come
     * last because it writes into mAdapter.
     */
    fun initViews(){
        ImmersionBar.setStatusBarView(getContext() as Activity,binding.statusBarGroup)
        val lm = SpannedGridLayoutManager(SpannedGridLayoutManager.Orientation.VERTICAL, 3).apply {
            // The lookup reads mAdapter only when layout asks, so it can be set before mAdapter is
            // assigned. A VideoItemDto with viewMode 3 gets 3x3 cells, filling the whole 3-column
            // width; anything else gets 1x1.
            setSpanSizeLookup(SpannedGridLayoutManager.SpanSizeLookup { position ->
                val dto = mAdapter.data[position] as BaseDto
                if(dto is VideoItemDto) Size2(dto.viewMode, dto.viewMode) else Size2(1,1)
            })
        }
        binding.recyclerView.layoutManager = lm
        val rules = listOf(
            DtoStyle(
                VideoItemDto::class,
                R.layout.ezm_item_media_call_grid_item,
                GridItemHolder::class
            )
        )
        mAdapter = BaseAdapter(getContext(), rules)
        mAdapter.setHasStableIds(true)
        binding.recyclerView.adapter = mAdapter
        // Turning off change animations lets notifyItemChanged rebind tiles in place without a
        // cross-fade; the cast assumes the default animator is still installed.
        binding.recyclerView.itemAnimator.apply {
            this as DefaultItemAnimator
            supportsChangeAnimations = false
        }

        // Starts on the portrait bar; onOrientationChanged replaces it with a bar on whichever
        // container is shown.
        overlay = CallControlBar(
            getContext(), callback, emptyListener, binding.groupBottomParent.root
        )
        binding.memberShareView.setScaleType(VCS_EVENT_TYPE.CENTERINSIDE)
        binding.memberShareView.useLongLoadingGap()
        // Constraint sets come from separate layout files and only describe positions, applied
        // later to the share container.
        landscapeConstraints = ConstraintSet().apply {
            clone(getContext(),R.layout.ezm_layout_mediacall_groupe_share_landscape_constraint)
        }
        portraitConstraints = ConstraintSet().apply {
            clone(getContext(),R.layout.ezm_layout_mediacall_groupe_share_portrait_constraint)
        }
        updateLayoutWidth(getContext())
        initData()
    }

    /**
     * Rebuilds the whole tile list: joined accounts first, then waiting accounts whose id is not
     * already on a tile, so no one appears twice. The first tile gets viewMode 3 when there are at
     * most 4 accounts, else 2; all others 1. Waiting tiles are not counted in that size: 2
     * accounts plus 3 waiting gives a first tile of 3 in a 5-tile grid.
     */
    fun initData(){
        val list = mutableListOf<BaseDto<*>>()
        val memberIds = mutableListOf<String>()
        val size = callback.getAccountList().size
        for(i in 0 until size){
            val member = callback.getAccountList()[i]
            memberIds.add(member.id)
            val dto = VideoItemDto(member)
            dto.viewMode = if(i==0&&size<=4) 3 else if(i==0) 2 else 1
            dto.callback = gridItemListener
            list.add(dto)
            Logger.d(LTAG + "initData===add member:${member.nickname}")
        }

        // Waiting tiles have no Account; they carry only the WaitingAccount until onAccountRemoved
        // attaches one.
        val isOtherSharing = callback.getWaitingAccounts().isNotEmpty()
        if(isOtherSharing){
            callback.getWaitingAccounts().entries.forEach {
                if(!memberIds.contains(it.value.id)){
                    val dto = VideoItemDto(null)
                    dto.viewMode = 1
                    dto.waitingAccount = it.value
                    dto.callback = gridItemListener
                    list.add(dto)
                    Logger.d(LTAG + "initData===add waiting:${it.value.nickname}")
                }
            }

        }
        // Replaces the adapter contents, so any earlier swaps or span changes made by taps are
        // reset here.
        mAdapter.update(list)
        Logger.d(LTAG + "initData===size:${list.size}")
        // Skipped while ringing; otherwise posted to the handler so it runs after this call
        // returns, once the new list is in the adapter.
        if(!callback.isRinging()){
            EzmSDK.getEzmHandler().post{
                Logger.d(LTAG + "isRoomSharing,tryLoadShareFrameCache()")
                tryLoadShareFrameCache()
            }
        }
    }

    /**
     * Every resume rebuilds the grid from the controller's current lists.
     */
    override fun onResume() {
        initData()
    }

    /**
     * Narrows the grid to 60% of screen width on wide screens. Example: 1920x1080 gives ratio 1.78
     * > 0.75, so width 1152 px; 1080x2340 gives 0.46, so MATCH_PARENT. A null context falls back
     * to getContext().
     */
    private fun updateLayoutWidth(newContext: Context?){
        val widthPX = SystemUtils2.getScreenWidth(newContext?:getContext())
        val heightPX = SystemUtils2.getScreenHeight(newContext?:getContext())
        val ratio = widthPX.toFloat()/heightPX
        if(ratio>0.75f){
            val params = binding.recyclerView.layoutParams
            params.width = (widthPX * 0.6).toInt()
            binding.recyclerView.layoutParams = params
            Logger.d(
                LTAG + "widthPX:$widthPX height:$heightPX setWidth to:${params.width}"
            )
        }else{
            val params = binding.recyclerView.layoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            binding.recyclerView.layoutParams = params
        }
    }

    /**
     * True only when the first tile whose account has this stream id is enlarged (viewMode above
     * 1); a missing tile or a 1x1 tile gives false.
     */
    override fun isAccountVisible(account: Account): Boolean {
        for (dto in mAdapter.data) {
            if (dto is VideoItemDto && dto.data?.streamId == account.streamId) {
                return dto.viewMode > 1
            }
        }
        return false
    }

    /**
     * Same test as isAccountVisible but matched by waiting-account id; null input or no match
     * gives false.
     */
    private fun isWaitingAccountEnlarged(waitingAccount: WaitingAccount?) : Boolean{
        waitingAccount ?: return false
        mAdapter.data.forEach {
            if (it !is VideoItemDto) return@forEach
            if(it.waitingAccount?.id == waitingAccount.id){
                return it.viewMode > 1
            }
        }
        return false
    }

    override fun getStreamView(streamId: Int): EzmTextureView? {
        return textureViews[streamId]
    }

    /**
     * While the share container is shown, every stream id resolves to memberShareView; otherwise
     * the grid tile's view for that stream, or null.
     */
    override fun getTextureView(streamId: Int): EzmTextureView? {
        return if(binding.groupShareContainer.visibility == View.VISIBLE){
            binding.memberShareView
        }else getStreamView(streamId)
    }

    /**
     * result holds the active stream ids. Only tiles with an account whose selected state actually
     * flips are rebound, each with payload 2, posted to the handler; placeholders are skipped.
     */
    override fun onIdsReceived(result: List<Int>) {
        for(i in mAdapter.data.indices){
            val dto = mAdapter.data[i]
            if(dto !is VideoItemDto) continue
            dto.data ?: continue
            val account = dto.data as Account
            val isNewActive = result.contains(account.streamId)
            if(isNewActive != dto.isSelected){
                dto.isSelected = isNewActive
                EzmSDK.getEzmHandler().post{
                    mAdapter.notifyItemChanged(i,2)
                }
            }
        }
    }

    /**
     * Attaches the account to the grid. Scanning in order: a placeholder with no account and a
     * matching waiting id receives it and ends the scan; a tile already holding this id returns
     * from the whole method; with no match, a new 1x1 tile is appended and the first tile's span
     * rechecked.
     */
    override fun onAccountRemoved(account: Account) {
        var isWaiting = false
        run breaking@ {
            mAdapter.data.withIndex().forEach { (index, dto) ->
                if (dto !is VideoItemDto) {
                    return@forEach
                }
                // This check must stay before the next one, because a matching placeholder would
                // also satisfy it and end the method without filling the tile.
                if (dto.data == null && dto.waitingAccount?.id == account.id) {
                    dto.data = account
                    mAdapter.notifyItemChanged(index)
                    Logger.d("onMemberEnter===${account.nickname} isWaiting:true index:${index}")
                    isWaiting = true
                    // Leaves only the run block, so execution reaches the isWaiting check below.
                    return@breaking
                }
                if (dto.data?.id == account.id || dto.waitingAccount?.id == account.id) {
                    Logger.d("onMemberEnter===${account.nickname} exist:true index:${index} return")
                    return
                }
            }
        }

        if (!isWaiting) {
            Logger.d("onMemberEnter===${account.nickname} isWaiting:false onItemAdd")
            // Size before the add drives updateFirstItemSpan's rules.
            val sizeBefore = mAdapter.data.size
            val dto = VideoItemDto(account)
            dto.viewMode = 1
            dto.callback = gridItemListener
            mAdapter.onItemAdd(dto)
            updateFirstItemSpan(sizeBefore)
        }
    }

    /**
     * Removes the first tile whose account has this stream id, drops its texture view mapping,
     * then fixes the first tile's span using the old index and the removed tile.
     */
    override fun onAccountAdded(account: Account) {
        var index: Int = -1
        val removedDto = mAdapter.data.withIndex().firstOrNull { (i, dto) ->
            if (dto !is VideoItemDto) {
                return@firstOrNull false
            }
            if (dto.data?.streamId == account.streamId) {
                index = i
                // Returning true right after removeAt ends firstOrNull before its iterator
                // advances over the changed list.
                mAdapter.data.removeAt(i)
                mAdapter.notifyItemRemoved(i)
                textureViews.remove(account.streamId)
                Logger.d("onMemberExit===${account.nickname} index:$i")
                return@firstOrNull true
            }
            return@firstOrNull false
        }
        (removedDto?.value as? VideoItemDto)?.let {
            updateSpanOnExit(index,it)
        }
    }

    /**
     * Replaces the account on the first tile with the same stream id and rebinds it with payload
     * 3; placeholders are never matched.
     */
    override fun onAccountUpdated(account: Account) {
        for (i in mAdapter.data.indices) {
            val item = mAdapter.data[i]
            if (item is VideoItemDto && item.data != null && item.data?.streamId == account.streamId) {
                item.data = account
                mAdapter.notifyItemChanged(i, 3)
                break
            }
        }
    }

    /**
     * Ignored when the id is already on any tile, joined or waiting; otherwise a 1x1 placeholder
     * is appended and the first span rechecked.
     */
    override fun onWaitingAccount(account: WaitingAccount) {
        mAdapter.data.forEach {
            if (it is VideoItemDto &&(it.data?.id == account.id || it.waitingAccount?.id == account.id)) {
                return
            }
        }
        val sizeBefore = mAdapter.data.size
        Logger.d("onMemberWaitingEnter===${account.nickname} sizeBefore:$sizeBefore")
        val dto = VideoItemDto(null)
        dto.waitingAccount = account
        dto.viewMode = 1
        dto.callback = gridItemListener
        mAdapter.onItemAdd(dto)
        updateFirstItemSpan(sizeBefore)
    }

    /**
     * Removes only a placeholder that has no account yet; a waiting tile already filled by
     * onAccountRemoved stays in the grid.
     */
    override fun onWaitingAccountRemoved(account: WaitingAccount) {
        Logger.d("onMemberWaitingExit===${account.nickname}")
        var index: Int = -1
        val removedDto =mAdapter.data.withIndex().firstOrNull { (i, dto) ->
            if (dto !is VideoItemDto) {
                return@firstOrNull false
            }
            if (dto.waitingAccount?.id == account.id && dto.data == null) {
                index = i
                mAdapter.data.removeAt(i)
                mAdapter.notifyItemRemoved(i)
                return@firstOrNull true
            }
            return@firstOrNull false
        }
        (removedDto?.value as? VideoItemDto)?.let {
            updateSpanOnExit(index,it)
        }
    }

    /**
     * Matches either the joined account id or the waiting id of any tile.
     */
    override fun hasAccountId(accountId: String): Boolean {
        for (item in mAdapter.data) {
            if (item is VideoItemDto && (item.data?.id == accountId || item.waitingAccount?.id == accountId)) {
                return true
            }
        }
        return false
    }

    /**
     * sizeBefore is the count before one tile was appended. At 3 or fewer (now at most 4) an
     * enlarged first tile grows to 3; at exactly 4 (now 5) it shrinks to 2. Example: 4 tiles with
     * first at 3, one added, first becomes 2. A first tile at 1 stays 1, and from 5 tiles up
     * nothing changes.
     */
    private fun updateFirstItemSpan(sizeBefore: Int){
        if(sizeBefore <= 3){
            val firstDto = mAdapter.data[0]
            if(firstDto is VideoItemDto){
                val isEnlarged = if(firstDto.data != null){
                    isAccountVisible(firstDto.data!!)
                }else{
                    isWaitingAccountEnlarged(firstDto.waitingAccount)
                }

                if (firstDto.viewMode != 3&&isEnlarged) {
                    firstDto.viewMode = 3
                    mAdapter.notifyItemChanged(0)
                }
            }
        } else if(sizeBefore == 4){
            val firstDto = mAdapter.data[0]
            if(firstDto is VideoItemDto){
                val isEnlarged = if(firstDto.data != null){
                    isAccountVisible(firstDto.data!!)
                }else{
                    isWaitingAccountEnlarged(firstDto.waitingAccount)
                }
                if (firstDto.viewMode != 2&&isEnlarged) {
                    firstDto.viewMode = 2
                    mAdapter.notifyItemChanged(0)
                }
            }
        }
    }

    /**
     * Called after a tile was removed. With 4 or fewer left, the first tile is forced to 3
     * whatever its mode. With more, only when the removed tile was first and enlarged does the new
     * first become 2; e.g. 6 tiles, the 2x2 first leaves, the next one becomes 2x2. getOrNull
     * covers an empty list.
     */
    private fun updateSpanOnExit(index: Int,dto : VideoItemDto){
        val firstDto = mAdapter.data.getOrNull(0)
        if(firstDto is VideoItemDto){
            if (mAdapter.data.size <= 4) {
                Logger.d("onMemberExit===size <= 4 firstDto.spanSize:${firstDto.viewMode}")
                if (firstDto.viewMode != 3) {
                    firstDto.viewMode = 3
                    mAdapter.notifyItemChanged(0)
                }
            } else if(index == 0){
                if(dto.viewMode > 1){
                    Logger.d("onMemberExit===size > 4 spanSize:${firstDto.viewMode}")
                    if (firstDto.viewMode != 2) {
                        firstDto.viewMode = 2
                        mAdapter.notifyItemChanged(0)
                    }
                }
            }
        }
    }

    /**
     * One id per tile in grid order, preferring the account id over the waiting id.
     */
    override fun getAccountIds(): List<String> {
        val list = mutableListOf<String>()
        mAdapter.data.forEach {
            if (it is VideoItemDto) {
                if(it.data!=null)list.add(it.data!!.id)
                else if(it.waitingAccount!=null)list.add(it.waitingAccount!!.id)
            }
        }
        return list
    }

    /**
     * Counts every tile, placeholders included.
     */
    override fun getStreamCount(): Int {
        return mAdapter.data.size
    }

    /**
     * Joined tiles report their account's role number; placeholders report role 0.
     */
    override fun getMembers(): ArrayList<MtMemBean> {
        val list = arrayListOf<MtMemBean>()
        mAdapter.data.forEach {
            if (it is VideoItemDto) {
                if(it.data!=null){
                    val item = MtMemBean().apply {
                        this.id = it.data!!.id
                        this.role = it.data!!.role.number
                    }
                    list.add(item)
                }else if(it.waitingAccount!=null){
                    val item = MtMemBean().apply {
                        this.id = it.waitingAccount!!.id
                        this.role = 0
                    }
                    list.add(item)
                }
            }
        }
        return list
    }

    /**
     * Does nothing without a host account. Otherwise initializes the controller, paints the cached
     * frame at once and again after 300 ms if still available, swaps grid for share container,
     * removes the host from the controller, and schedules the bar to hide after 3000 ms.
     */
    private fun zoomInShareMemberView(){
        val hostAccount = callback.getHostAccount()?:return
        callback.initialize()
        binding.memberShareView.setOnLoadingListener(callback.getPresenter()?.createTextureListener())
        val frameCache = callback.getFrameCache()
        if(frameCache?.available() == true){
            Logger.d("zoomInShareMemberView===FrameCache available,set")
            binding.memberShareView.setPicMode(frameCache.picMode)
            binding.memberShareView.updateFrameAndHideLoading(frameCache.width,frameCache.height,frameCache.format)
            binding.memberShareView.updateYuvFrame(
                frameCache.ost,frameCache.tnd,frameCache.trd,
                frameCache.format,frameCache.label
            )
            // The availability check is repeated inside the delayed task, so a cache that stopped
            // being available in the meantime is not drawn.
            binding.memberShareView.postDelayed({
                if(frameCache.available()){
                    binding.memberShareView.setPicMode(frameCache.picMode)
                    binding.memberShareView.updateFrameAndHideLoading(
                        frameCache.width,
                        frameCache.height,
                        frameCache.format
                    )
                    binding.memberShareView.updateYuvFrame(
                        frameCache.ost,
                        frameCache.tnd,
                        frameCache.trd,
                        frameCache.format,
                        frameCache.label
                    )
                }
            },300)
        }
        binding.groupShareContainer.visibility = View.VISIBLE
        // A tap on the share view cancels any pending auto hide before toggling the bar.
        binding.groupShareContainer.setOnClickListener {
            EzmSDK.getEzmHandler().removeCallbacks(hideBarRunnable)
            toggleBottomBar()
        }
        binding.recyclerView.visibility = View.GONE
        callback.removeAccount(hostAccount)
        EzmSDK.getEzmHandler().postDelayed(hideBarRunnable,3000)
    }

    /**
     * Undoes zoomInShareMemberView; once the container is gone, tryLoadShareFrameCache resolves
     * the host's grid tile instead of the share view.
     */
    private fun zoomOutShareMemberView(){
        callback.release()
        binding.memberShareView.setOnLoadingListener(null)
        binding.groupShareContainer.visibility = View.GONE
        binding.groupShareContainer.setOnClickListener(null)
        binding.recyclerView.visibility = View.VISIBLE
        callback.refresh()
        tryLoadShareFrameCache()
    }

    /**
     * Draws the cached frame into whatever getTextureView returns for the host's stream id, or for
     * 0 when there is no host; nothing is drawn if no view is mapped. The view is looked up again
     * after 300 ms, so a tile bound in between also receives the frame.
     */
    private fun tryLoadShareFrameCache(){
        val frameCache = callback.getFrameCache()
        if(frameCache?.available()==true){
            Logger.d("tryLoadShareFrameCache===FrameCache available,set")
            getTextureView(callback.getHostAccount()?.streamId?:0)?.let{
                it.setPicMode(frameCache.picMode)
                it.updateFrameAndHideLoading(frameCache.width,frameCache.height,frameCache.format)
                it.updateYuvFrame(
                    frameCache.ost,frameCache.tnd,frameCache.trd,
                    frameCache.format,frameCache.label
                )
            }
            EzmSDK.getEzmHandler().postDelayed({
                getTextureView(callback.getHostAccount()?.streamId?:0)?.let{
                    it.setPicMode(frameCache.picMode)
                    it.updateFrameAndHideLoading(frameCache.width,frameCache.height,frameCache.format)
                    it.updateYuvFrame(
                        frameCache.ost,frameCache.tnd,frameCache.trd,
                        frameCache.format,frameCache.label
                    )
                }
            },300)
        }
    }
    /**
     * Leaves share mode if it is active, releasing the controller through zoomOutShareMemberView.
     */
    override fun onDestroy() {
        if(binding.groupShareContainer.visibility == View.VISIBLE){
            zoomOutShareMemberView()
        }
    }

    /**
     * Applies the matching constraint set, shows one bottom bar and hides the other, and builds a
     * new CallControlBar on the shown one. Portrait pads the grid 50 dp top and 120 dp bottom;
     * landscape clears padding and resets the bar's translation so it starts visible.
     */
    override fun onOrientationChanged(isPortrait: Boolean, newContext: Context) {
        this@GroupCallView.isPortrait = isPortrait
        if(isPortrait){
            portraitConstraints?.applyTo(binding.groupShareContainer)
            binding.statusBarGroup.visibility = View.VISIBLE
            binding.groupBottomParentLandscape.root.visibility = View.GONE
            binding.groupBottomParent.root.visibility = View.VISIBLE
            binding.groupContainer.setPadding(0, UiUtils.dpToPx(getContext(), 50f),0, UiUtils.dpToPx(getContext(), 120f))
            overlay = CallControlBar(
                getContext(), callback, emptyListener, binding.groupBottomParent.root
            )
        }else{
            landscapeConstraints?.applyTo(binding.groupShareContainer)
            binding.statusBarGroup.visibility = View.GONE
            binding.groupBottomParentLandscape.root.visibility = View.VISIBLE
            binding.groupBottomParentLandscape.root.translationY = 0f
            binding.groupBottomParent.root.visibility = View.GONE
            binding.groupContainer.setPadding(0,0,0,0)
            overlay = CallControlBar(
                getContext(), callback, emptyListener, binding.groupBottomParentLandscape.root
            )
        }
        // Restarts the 3000 ms hide timer; autoHideBottomBar still does nothing unless the share
        // view is showing.
        EzmSDK.getEzmHandler().removeCallbacks(hideBarRunnable)
        EzmSDK.getEzmHandler().postDelayed(hideBarRunnable,3000)
        updateLayoutWidth(newContext)
    }

    override fun onAudioOutputChanged(pair: Pair<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {
            overlay?.onAudioOutputChanged(pair)
    }

    override fun onAudioDevicesChanged(hashMap: HashMap<AudioRouterManager.AudioOutputDeviceType, AudioDeviceInfo?>) {
        overlay?.onAudioDevicesChanged(hashMap)
    }

    /**
     * Same as onDestroy: showing this view always exits share mode.
     */
    override fun onShow() {
        if(binding.groupShareContainer.visibility == View.VISIBLE){
            zoomOutShareMemberView()
        }
    }

    /**
     * Cancels any pending auto hide.
     */
    override fun onStart() {
        super.onStart()
        EzmSDK.getEzmHandler().removeCallbacks(hideBarRunnable)
    }

    /**
     * A translationY of 0 means the bar is shown. The active bar is animated, while the inactive
     * one is snapped to match, off-screen by its height or back to 0, so both agree after an
     * orientation switch.
     */
    private fun toggleBottomBar(){
        EzmSDK.getEzmHandler().removeCallbacks(hideBarRunnable)
        if(isPortrait){
            if(binding.groupBottomParent.root.translationY == 0f){
                hideBottomBar(binding.groupBottomParent.root)
                binding.groupBottomParentLandscape.root.translationY = binding.groupBottomParentLandscape.root.height.toFloat()
            }else{
                showBottomBar(binding.groupBottomParent.root)
                binding.groupBottomParentLandscape.root.translationY = 0f
            }
        }else{
            if(binding.groupBottomParentLandscape.root.translationY == 0f){
                hideBottomBar(binding.groupBottomParentLandscape.root)
                binding.groupBottomParent.root.translationY = binding.groupBottomParent.root.height.toFloat()
            }else{
                showBottomBar(binding.groupBottomParentLandscape.root)
                binding.groupBottomParent.root.translationY = 0f
            }
        }
    }

    /**
     * Only hides, and only while the share container is visible; a bar already off-screen is left
     * alone.
     */
    private fun autoHideBottomBar(){
        if(binding.groupShareContainer.visibility != View.VISIBLE){
            return
        }
        if(isPortrait){
            if(binding.groupBottomParent.root.translationY == 0f){
                hideBottomBar(binding.groupBottomParent.root)
                binding.groupBottomParentLandscape.root.translationY = binding.groupBottomParentLandscape.root.height.toFloat()
            }
        }else{
            if(binding.groupBottomParentLandscape.root.translationY == 0f){
                hideBottomBar(binding.groupBottomParentLandscape.root)
                binding.groupBottomParent.root.translationY = binding.groupBottomParent.root.height.toFloat()
            }
        }
    }

    /**
     * Slides the view up from its height to 0 over 300 ms, then calls setAudioMuted(true) on the
     * controller.
     */
    private fun showBottomBar(bottomView: View){
        val animator = ObjectAnimator.ofFloat(
            bottomView, "translationY", bottomView.height.toFloat(), 0f
        ).apply {
            duration = 300
        }
        animator.start()
        callback.setAudioMuted(true)
    }

    /**
     * Slides the view down from 0 to its height over 300 ms, then calls setAudioMuted(false) on
     * the controller.
     */
    private fun hideBottomBar(bottomView: View){
        val animator = ObjectAnimator.ofFloat(
            bottomView, "translationY", 0f, bottomView.height.toFloat()
        ).apply {
            duration = 300
        }
        animator.start()
        callback.setAudioMuted(false)
    }


    /**
     * Tile tap handling. A host tile opens the share view. Position 0 with more than 4 tiles
     * toggles between 2 (addAccount) and 1 (selectAccount); with 4 or fewer it does nothing. Any
     * other position swaps places with the first tile: the tapped tile becomes 3 (4 or fewer
     * tiles) or 2, the old first becomes 1. Example: 6 tiles, tap position 4, it moves to 0 as 2x2
     * and the old first drops to position 4 as 1x1.
     */
    class GridItemListener(private val callback: MeetingCallController,private val holder : GroupCallView): VideoItemDto.StreamCallback{
        override fun onStreamBound(boundDto: VideoItemDto?, position: Int) {
            // A null dto throws here.
            val dto = boundDto!!
            Logger.d("GridItem===onClick===${position}")
            //User clicked host's view,remove host from videoList,notify shareImage
            val account = dto.data
            if(account!=null&&account.streamId == callback.getHostAccount()?.streamId){
                holder.zoomInShareMemberView()
                return
            }
            if(position == 0){
                if(holder.mAdapter.data.size>4){
                    if (dto.viewMode == 1) {
                        dto.viewMode = 2
                        dto.data?.let{
                            callback.addAccount(it)
                        }
                    } else {
                        dto.viewMode = 1
                        dto.data?.let{
                            callback.selectAccount(it)
                        }
                    }
                    holder.mAdapter.notifyItemChanged(0,1)
                }
            }else{
                // The cast assumes every tile is a VideoItemDto.
                val firstData = holder.mAdapter.data[0] as VideoItemDto
                holder.mAdapter.data[0] = dto
                holder.mAdapter.data[position] = firstData
                dto.viewMode = if (holder.mAdapter.data.size <= 4) 3 else 2
                firstData.viewMode = 1
                dto.data?.let{
                    callback.addAccount(it)
                }
                firstData.data?.let{
                    callback.selectAccount(it)
                }
                holder.mAdapter.notifyItemChanged(0)
                holder.mAdapter.notifyItemChanged(position)
            }
        }

        /**
         * A recycled view may move to another stream, so its old entry is removed first, leaving
         * each view mapped to at most one stream id. A null view throws.
         */
        override fun bindTextureView(streamId: Int, view: EzmTextureView?) {
            val iterator = holder.textureViews.iterator()
            while (iterator.hasNext()){
                if(iterator.next().value == view){
                    iterator.remove()
                    break
                }
            }
            holder.textureViews[streamId] = view!!
        }

        /**
         * Delegates to the controller's start.
         */
        override fun releaseStream() {
            callback.start()
        }

        override fun isStreamActive(streamId: Int): Boolean = callback.isStreamActive(streamId)

        override fun getStreamPresenter(): SharePicController? {
            return callback.getPresenter()
        }

        override fun getFrameCache(): FrameCache? {
            return callback.getFrameCache()
        }
    }

    /**
     * Every method is empty, so control bars built with it have no capture effects.
     */
    class EmptyCallListener : MediaController {
        override fun setStopped(isStop: Boolean) {}
        override fun startCapture() {
        }
        override fun setCapture(on: Boolean) {
        }
        override fun stopCapture() {
        }
        override fun release() {
        }
    }

    /**
     * This view always reports screen sharing on and video off.
     */
    override fun isScreenSharing(): Boolean = true
    override fun isVideoEnabled(): Boolean = false
    companion object{
        /**
         * Prefix used in the initData and updateLayoutWidth log lines.
         */
        private const val LTAG = "MediaCallGroupViewHolder==="
    }
}
