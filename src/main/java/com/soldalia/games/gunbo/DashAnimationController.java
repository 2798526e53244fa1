/*
 * Loads a binary animation description into two tables, one of animation states and one of
 * transition tables, and then answers drawing, timing and event queries by state index. Only Load
 * builds the tables, so it must succeed before any other public method is called, since each of
 * them indexes m_animStateTable or m_transitionTables. Each state names one transition table. A
 * timed change takes the target of that table's first entry, while an event looks up its own code.
 * Callers hold the current state and its start time, reading them back from an animUpdateObj or
 * having them written into a DAC_WorldObj.
 */
package com.soldalia.games.gunbo;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

class DashAnimationController {
/**
 * Sentinel used as a transition target, meaning "go to the state whose index is one above the
 * current one" rather than to a fixed state.
 */
public static final int ANIMSTATE_NEXT = 999999;

public DashAnimationController()
{
}

/**
 * Stores a state at animStateIndex with room for numDrawInfos parts, which AddAnimStateDrawInfo
 * fills afterwards; both rectangles are copied, so the caller's objects can be reused for the next
 * state.
 */
protected void AddAnimState(int animStateIndex, int numDrawInfos, int period, int transitionTableIndex, AEERect physicalArea, AEERect attackArea)
{
    DashAnimState newAnimState = new DashAnimState(numDrawInfos);
    newAnimState.period = period;
    newAnimState.transitionTable = transitionTableIndex;
    newAnimState.physicalArea = new AEERect(physicalArea);
    newAnimState.attackArea = new AEERect(attackArea);

    m_animStateTable[animStateIndex] = newAnimState;
}

protected void AddAnimStateDrawInfo(int animStateIndex, int drawInfoIndex, int resID, int x, int y, int frameNumber)
{
    // An index past the table is skipped silently instead of stored; the state itself must already
    // exist, because its drawInfos array is written into.
    if (animStateIndex < m_animStateTable.length)
    {
        DashAnimDrawInfo adi = new DashAnimDrawInfo();
        adi.resID = resID;
        adi.offsetX = x;
        adi.offsetY = y;
        adi.frame = frameNumber;
        m_animStateTable[animStateIndex].drawInfos[drawInfoIndex] = adi;
    }
}

protected void AddTransition(int transitionTableIndex, int transitionIndex, int item1, int item2)
{
    // item1 is the event code and item2 the target state (or ANIMSTATE_NEXT), as Load passes them
    // and as HandleEvent and UpdateState read them.
    if (transitionTableIndex < m_transitionTables.length)
    {
        TwoInt ti = new TwoInt();
        ti.item1 = item1;
        ti.item2 = item2;
        m_transitionTables[transitionTableIndex].transitions[transitionIndex] = ti;
    }
}


public void Draw(Graphics g, int animState, int x, int y, boolean facingRight)
{
    // Parts are drawn in table order, so later entries paint over earlier ones.
    for(int i = 0; i < m_animStateTable[animState].drawInfos.length; i++)
   {
       DashAnimDrawInfo adi = m_animStateTable[animState].drawInfos[i];

       if(facingRight == true)
       {
          DashResourceProvider.getImage(adi.resID).draw(g, x + adi.offsetX, y + adi.offsetY, adi.frame, Graphics.LEFT | Graphics.TOP);
       }
       else
       {
          // Mirrors each part inside the physical area's width. Example: physical dx 32 and
          // offsetX 4 put the part's right edge at x + 28, so a part 4 px from the left edge ends
          // up 4 px from the right edge.
          DashResourceProvider.getImage(adi.resID).drawFlipped(g, x + m_animStateTable[animState].physicalArea.dx - adi.offsetX, y + adi.offsetY, adi.frame, Graphics.RIGHT | Graphics.TOP);
       }
    }
}

public boolean HandleEvent(int animState, long stateStart, int eventCode, long curTime, DAC_WorldObj wo)
{
    int nextState = animState;

        int nTransitionTable = m_animStateTable[animState].transitionTable;
        // A result of -1 means this state's table has no entry for the event; the world object is
        // then left unchanged and false is returned.
        int ns = m_transitionTables[nTransitionTable].getTransition(eventCode);
        if (ns == -1)
      return false;
        nextState = ns;

    if(nextState == ANIMSTATE_NEXT)
      nextState = animState + 1;

    wo.m_state = nextState;
    wo.m_stateStart = curTime;
    return true;

}

public boolean Load(int dacResID)
{
	// The first 16 bytes must match the signature text exactly, trailing spaces included, or
	// nothing is parsed.
	byte[] dacBytes = DashResourceProvider.getBinary(dacResID);
   String verString = new String(dacBytes, 0, 0x10);

   if(!verString.equals("DAC v1.0        "))
      return false;

   ByteArrayInputStream bais = new ByteArrayInputStream(dacBytes);
   DataInputStream dis = new DataInputStream(bais);

    try {
        // Skipping the signature, which is already checked as a string
        dis.readInt();
        dis.readInt();
        dis.readInt();
        dis.readInt();

        // Every integer read goes through the same DashResourceProvider byte-order conversion
        // before it is used, since DataInputStream reads big-endian values. After the signature
        // come the transition tables: a count, then for each table its own count followed by pairs
        // of event code and target state.
        int numTransitionTables = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());
        m_transitionTables = new TransitionTable[numTransitionTables];
        for(int tt = 0; tt < numTransitionTables; tt++)
        {
            int numTransitions = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());
            m_transitionTables[tt] = new TransitionTable(numTransitions);

            for(int transitionIndex = 0; transitionIndex < numTransitions; ++transitionIndex)
            {
                int eventCode = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());
                int action  = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());
                AddTransition(tt, transitionIndex, eventCode, action);
            }
        }

        // Unused fields before the animation state section
        dis.readInt();
        dis.readInt();
        dis.readInt();
        dis.readInt();

        // The state section follows: a count, then for each state the frame time, the transition
        // table index, four ints each for the physical and attack rectangles, a part count, and
        // four ints for each part.
        int numStates = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());
        m_animStateTable = new DashAnimState[numStates];

        for (int currentAnimStateIndex = 0; currentAnimStateIndex < numStates; currentAnimStateIndex++)
        {
            int frameTime = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());
            int transitionTable = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());
            AEERect physicalArea = new AEERect(DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt()),
                                                DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt()),
                                                DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt()),
                                                DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt()));
            AEERect attackArea = new AEERect(DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt()),
                                                DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt()),
                                                DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt()),
                                                DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt()));
        
            int nDrawable = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());
            AddAnimState(currentAnimStateIndex, nDrawable, frameTime, transitionTable, physicalArea, attackArea);
            for (int i = 0; i < nDrawable; i++)
            {
                int resID = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());
                int offX = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());
                int offY = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());
                int drawableIndex = DashResourceProvider.INT_little_endian_TO_big_endian(dis.readInt());

                AddAnimStateDrawInfo(currentAnimStateIndex, i, resID, offX, offY, drawableIndex);
            }
        }

        dis.close();
        bais.close();
    } catch (Exception e) {
        try {
                if (dis != null) { dis.close(); }
                if (bais != null) { bais.close(); }
        } catch (Exception sube) {
	    System.out.println("Couldn't even close the non-null streams: " + sube);
	}
        
        System.out.println("Error reading DashAnimationController.Load: " + e);
        return false;
    }


   return true;
}


public animUpdateObj UpdateState(int animState, long stateStart, long curTime)
{
    int nextState = animState;
    long nextTime = stateStart;

    // The period must be strictly exceeded. Example: period 100 and start 1000 give no change at
    // time 1100, but a change at 1101.
    if(curTime - stateStart > m_animStateTable[animState].period)
    {
        int nTransition = m_animStateTable[animState].transitionTable;
        // With an empty transition table the state stays the same, yet the returned time still
        // moves to curTime, so the period starts counting again.
        if(m_transitionTables[nTransition].transitions.length != 0)
        {
            nextState = m_transitionTables[nTransition].transitions[0].item2;

            if(nextState == ANIMSTATE_NEXT)
               nextState = animState + 1;
        }
        nextTime = curTime;
    }
    return new animUpdateObj(nextState, nextTime, curTime);
}


/**
 * Works like the overload above but writes straight into the world object. When the table is empty
 * nothing is written, so the start time is left unchanged and the check passes again on every
 * later call.
 */
public void UpdateState(int animState, long stateStart, long curTime, DAC_WorldObj wo)
{
    // See if it is time to update the animation state...
    if(curTime - stateStart > m_animStateTable[animState].period)
    {
        int nextState = animState;
        int nTransitionTable = m_animStateTable[animState].transitionTable;
        if(m_transitionTables[nTransitionTable].transitions.length != 0)
        {
            nextState = m_transitionTables[nTransitionTable].transitions[0].item2;

            if(nextState == ANIMSTATE_NEXT)
               nextState = animState + 1;

            wo.m_state = nextState;
            wo.m_stateStart = curTime;
        }
    }
}


public AEERect getAttackArea(int animState, boolean facingRight)
{
    AEERect result;
    if (facingRight)
    {
        // The stored rectangle itself is returned, not a copy, so changes made by the caller alter
        // the state table.
        result = m_animStateTable[animState].attackArea;
    }
    else
    {
        result = new AEERect();
        result.dx = m_animStateTable[animState].attackArea.dx;
        result.dy = m_animStateTable[animState].attackArea.dy;
        // Mirrors the attack box across the physical width. Example: physical dx 40 with attack x
        // 25 and dx 10 gives x = 40 - 35 = 5.
        result.x = m_animStateTable[animState].physicalArea.dx - (m_animStateTable[animState].attackArea.x + m_animStateTable[animState].attackArea.dx);
        result.y = m_animStateTable[animState].attackArea.y;
    }

    return result;
}


public AEERect getPhysicalArea(int animState)
{
    return m_animStateTable[animState].physicalArea;
}

/**
 * Indexed by state number; transition targets and the values kept in DAC_WorldObj.m_state refer to
 * these indices.
 */
protected DashAnimState[] m_animStateTable;
/**
 * Indexed by the transitionTable field of each state, so several states can share a table.
 */
protected TransitionTable[] m_transitionTables;

}
