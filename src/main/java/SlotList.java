import javax.microedition.lcdui.Graphics;

/*************************************************
 * Represents a list of objects that can be added 
 * and removed (for example a layer)
 *************************************************/
public class SlotList
{
	private int capacity;
	private GameObject[] slots;
	private boolean[] occupied;
	private int highestUsed;
	private	GameObject[]	pendingSlots;
	private	int			cursor;
	public SlotList(int capacity)
	{
		this.capacity = capacity;
		// Create new one-dimensional array
		slots = new GameObject[this.capacity];
		// Create new one-dimensional array
		occupied = new boolean[this.capacity];
	}
	/*************************************************
	 * Adds an object, and returns an id to be used as
	 * reference to that object
	 *************************************************/
	public short add(GameObject obj)
	{
		int id = -1;
		short i = -1;
		// Loop while valid index is not found
		while(id == -1)
		{
			i++;
			if(i == capacity)
			{
				// None found
				return(-1);
			}
			// Check if object is empty slot
			if(!occupied[i])
			{
				id = i;
			}
		}
		// Mark slot as occupied
		occupied[id] = true;
		// Add the object
		slots[id] = obj;
		if(id > highestUsed)
		{
			highestUsed = id;
		}
		return((short)(id + 1));
	}
	/*************************************************
	 * Removes an object added previously
	 *************************************************/
	public void removeAt(int id)
	{
		id--;
		// Mark slot as unoccupied
		occupied[id] = false;
		// Dereference the slot
		slots[id] = null;

		// Shrinks the scan limit to the next occupied slot. It stops at 0 even when slot 0 is
		// empty, so every loop still checks occupied.
		if(highestUsed == id)
		{
			for(; !occupied[highestUsed] && highestUsed != 0; highestUsed--);
		}
	}

	/*************************************************
	 * Removes an object added previously
	 *************************************************/
	public void remove(GameObject obj)
	{
		// Matches by identity and removes only the first match.
		for(int i = 0; i <= highestUsed; i++)
		{
			if(slots[i] == obj)
			{
				removeAt(i + 1);
				break;
			}
		}
	}
	/*************************************************
	 * Calls the update method of all the objects in this
	 * slot list
	 *************************************************/
	public void update(long elapsed)
	{
		if(pendingSlots != null)
		{
			flush();
		}
		
		for(int i = 0; i <= highestUsed; i++)
		{
			if(occupied[i])
			{
				slots[i].update(elapsed);
			}
		}
	}
	/*************************************************
	 * Removes all the objects in this slot list
	 *************************************************/
    public void clear()
    {
    	clear(false);
    }
    
	/**
	 * With destroyAll, each object is destroyed before its slot is dropped. If one object throws,
	 * its slot is still cleared and the loop goes on to the next.
	 */
	public void clear(boolean destroyAll) 
    {
        // Loop through all the slots less than or equal to the highest used one
        for(int i = 0; i <= highestUsed; i++)
        {
   			try
   			{
   				if(occupied[i])
   				{
   					// Mark slot as available
   					occupied[i] = false;
   					// Assign null to slot
   					if(destroyAll) slots[i].release(false);
   					slots[i] = null;
   				}
   			}
   			catch(Exception e)
   			{
   				System.out.println("ClearAllObjects: "+i+"  : "+e);
   				occupied[i] = false;
   				slots[i] = null;
   			}
        }
        // Reset highest used slot index
        highestUsed = 0;
    }
	
	/*************************************************
	 * Calls the render method of the object in this
	 * slot list
	 *************************************************/
	public void paint(Graphics g)
    {
        // Loop through all the slots less than or equal to the highest used one
        for(int i = 0; i <= highestUsed; i++)
        {
			// Check if the slot is occupied
			if(occupied[i])
			{
				slots[i].render(g);
			}
        }
    }
	
	public	void flush()
	{
		
	}
	
	public	void resetCursor()
	{
		cursor = -1;
	}
	
	public	GameObject first()
	{
		cursor = -1;
		return(next());
	}
	
	/**
	 * Skips empty slots up to highestUsed. It returns null when none is left, so callers stop on
	 * null.
	 */
	public	GameObject next()
	{
		GameObject object;
		
		do
		{
			cursor++;
			object = cursor <= highestUsed ? slots[cursor] : null;
		}
		while(object == null && cursor < highestUsed);
		
		return(object);
	}
	
	public	int count()
	{
		int occupiedCount = 0;
		
		for(int i = 0; i <= highestUsed; i++)
		{
			if(occupied[i])
			{
				occupiedCount++;
			}
		}
		
		return(occupiedCount);
	}
}
