/*
 * Tracks which framework node holds focus and turns Android focus changes and touches into focus
 * and blur events on FrameNode objects. Both onFocusChange (on gaining focus only) and onTouch
 * feed handleFocus. It decides whether to move focus to the new view, keep it on an editor being
 * typed in, or move it and then release it by focusing the content view and hiding the soft
 * keyboard. activeKey, cachedEditable and lastBlurredKey are shared across these paths, and
 * cachedEditable is cleared on each touch-down and after each switch or release so that isEditing
 * recomputes it.
 */
package com.dorrobex.runtime.view.focus;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.dorrobex.runtime.FrameContext;
import com.dorrobex.runtime.node.FrameNode;
import com.dorrobex.runtime.view.widget.input.EditableView;

/**
 * 焦点事件处理类，处理视图的获焦、失焦，并将focus/blur事件分发给对应的节点。
 * 需要感知焦点状态的视图应实现FocusAware接口。
 */
public class FocusHandler extends FocusBase implements View.OnFocusChangeListener {

	private final FrameContext context;
	private InputMethodManager inputManager;

	/**
	 * Tri-state: null means not yet computed for the current active view; isEditing fills it
	 * lazily.
	 */
	private Boolean cachedEditable;			// 处于输入获焦状态，或正晋向输入获焦状态
	private String activeKey;				// 正处于活跃状态的视图
	private String lastBlurredKey;			// 记录上一个失焦的视图
	private View lastTouchedView;

	public FocusHandler(FrameContext context) {
		this.context = context;
		this.inputManager = (InputMethodManager) context.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * 分发焦点消息。
	 * @param view
	 * @param state
	 */
	private void notifyFocus(View view, FocusAware.FocusState state) {
		if (isFocusAware(view)) {
			FocusAware aware = (FocusAware) view;
			aware.setFocusState(state);
		}
	}

	/**
	 * 改变相应对象的焦点状态，并作出事件分发
	 * @param nodeKey
	 * @param focus
	 */
	private void dispatchFocusEvent(String nodeKey, boolean focus) {
		// Keys with no registered node are ignored, so no state changes and no event fires.
		FrameNode node = context.getNodeRegistry().getNode(nodeKey);
		if (node != null) {
			if (focus == false) {
				// Remembered so that onViewFocused does not send a second blur to a node that has
				// just blurred; forgotten when that node gains focus again.
				lastBlurredKey = nodeKey;
			} else if (nodeKey.equals(lastBlurredKey)) {
				lastBlurredKey = null;
			}
			
			View view = context.getNodeRegistry().getView(nodeKey, View.class);
			// The view is told whether it is gaining or losing focus only while fireEvent runs,
			// and the state is reset to null right after.
			notifyFocus(view, focus ? FocusAware.FocusState.GAINING : FocusAware.FocusState.LOOSING);
			EventParams p = new EventParams();
			// The event carries the view's current text, or an empty string for views that are not
			// TextViews.
			p.put("value", getViewText(view));
			node.fireEvent(focus ? "focus" : "blur", p);
			notifyFocus(view, null);
		}
	}
	
	/**
	 * 是否有编辑框正处于获焦、或正晋向获焦的状态
	 * @param nodeKey 指定视图Key，设置此参数为避免点击同一编辑框时进行冗余刷新
	 * @return
	 */
	private boolean isEditing(String nodeKey) {
		
		View activeView = getActiveView();
		
		// 缓存刷新
		if (cachedEditable == null && isFocusAware(activeView) 		// 是否有关注者
				&& nodeKey.equals(activeKey) == false) {
			cachedEditable = activeView instanceof EditableView ? 
					((EditableView)activeView).isEditable() : false;
		}
		
		return cachedEditable != null && cachedEditable == true;
	}
	
	/**
	 * 获取当前的活跃视图
	 * @return
	 */
	private View getActiveView() {
		if (activeKey != null) {
			return context.getNodeRegistry()
					.getView(activeKey, View.class);
		}
		return null;
	}
	
	/**
	 * 利用当前上下文的焦点状态，对正在获焦的视图切换焦点，必要时释放焦点
	 * @param newView 即将获焦的视图
	 */
	private void handleFocus(View newView) {
		FrameNode node = context.getNodeRegistry().getNodeForView(newView);
		if (node == null) {
			activeKey = null;
			cachedEditable = null;
			return;
		}

		String nodeKey = node.getKey();
		
		boolean isEditable = isEditing(nodeKey);
		View activeView = getActiveView();
		// Nothing is being edited, the active view is focus-aware and the new view is not: the old
		// view gets blur, the new one gets focus, and focus is then released, leaving activeKey
		// null.
		if (isEditable == false && isFocusAware(activeView) 	// 是否可被编辑
				&& isFocusAware(newView) == false) {			// 有其他视图争夺编辑框上的焦点
			switchFocus(nodeKey);
			releaseFocus();
			return;
		}
		
		// While an editor is editable, touches on views that are not focus-aware leave the focus
		// and the keyboard unchanged.
		if (isEditable && isFocusAware(newView) == false) {
			return;
		}
		
		switchFocus(nodeKey);
		
		activeKey = nodeKey;
		cachedEditable = null;				// 清空缓存
	}
	
	/**
	 * 切换焦点
	 * @param newKey 新视图的Key
	 */
	private void switchFocus(String newKey) {
		// Three cases: with no active key only focus fires on the new node, the same key fires
		// nothing, and a different key fires blur on the old node before focus on the new one.
		if (activeKey == null || activeKey.equals(newKey)) {
			if (activeKey != null) {
				return;
			}
		} else {
			dispatchFocusEvent(activeKey, false);
		}
		dispatchFocusEvent(newKey, true);
	}
	
	/**
	 * 返回隐藏输入法，释放获焦。
	 */
	private void releaseFocus() {
		// State is cleared first so the next handleFocus starts with no active view; the content
		// view takes focus before the keyboard is hidden through its window token.
		activeKey = null;
		cachedEditable = null;
		context.getContentView().requestFocus();
		inputManager.hideSoftInputFromWindow(context.getContentView().getWindowToken(), 0);
	}
	
	private boolean isFocusAware(View view) {
		if (view instanceof FocusAware) {
			return true;
		}
		return false;
	}
	
	private String getViewText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		return "";
	}

	/**
	 * 若视图仍持有焦点，且不是上一个失焦的节点，则分发失焦事件并释放焦点。
	 * @param newView
	 */
	public void onViewFocused(View newView) {
		// The lastBlurredKey check stops a second blur for a node that dispatchFocusEvent has just
		// blurred.
		if (newView.hasFocus()) {
			FrameNode node = context.getNodeRegistry().getNodeForView(newView);
			if (node != null && node.getKey()
					.equals(lastBlurredKey) == false) {
				dispatchFocusEvent(node.getKey(), false);
				releaseFocus();
			}
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			handleFocus(view);
		}
	}

	/**
	 * 通过触摸事件同步焦点状态
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so the view still handles it as usual.
		if (event.getAction() != MotionEvent.ACTION_MOVE) {//滑动时不触发
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// 按下时清空缓存，以备以后重新构建，避免脏数据
				cachedEditable = null;
			}
			
			// 同一视图的重复触摸不再处理
			if (lastTouchedView != view) {
				handleFocus(view);
			}
			
			lastTouchedView = view;
		}
		return false;
	}
}
