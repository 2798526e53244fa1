/*
 * Gives index-based reads of a touch event's pointer coordinates and ids, each call passing
 * straight to the wrapped Android MotionEvent.
 */
package com.soldalia.games.gunbo;

import android.view.MotionEvent;

/**
 * Reads a touch event's pointers by index.
 */
class WrapMotionEvent
{
	private MotionEvent m_event;

	private WrapMotionEvent(MotionEvent event)
	{
		m_event = event;
	}

	/**
	 * Each call makes a new wrapper around the same event.
	 */
	static WrapMotionEvent wrap(MotionEvent event)
	{
		return new WrapMotionEvent(event);
	}

	float getX(int pointerIndex)
	{
		return m_event.getX(pointerIndex);
	}

	float getY(int pointerIndex)
	{
		return m_event.getY(pointerIndex);
	}

	int getPointerId(int pointerIndex)
	{
		return m_event.getPointerId(pointerIndex);
	}
}
