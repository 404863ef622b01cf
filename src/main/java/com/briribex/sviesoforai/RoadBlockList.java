package com.briribex.sviesoforai;

import com.esri.core.geometry.Point;
import com.briribex.sviesoforaiv1.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//
// Singleton class containing all registered road blocks
//
public class RoadBlockList
{
	// Static instance of this class
	private static RoadBlockList m_instance = null;
	
	//
	// Static class that contains info about a road block
	//
	public static class RoadBlock
	{
		private int m_id;
		private int m_type;
		private int m_barrier;
		private String m_place;
		private String m_desc;
		private Point m_pos;
		private String m_image;
		private String m_from;
		private String m_to;
		
		public RoadBlock(int id, int type, int barrier, String place, String desc, Point pos, String image, String from, String to)
		{
			m_id = id;
			m_type = type;
			m_barrier = barrier;
			m_place = place;
			m_desc = desc;
			m_pos = pos;
			m_image = image;
			m_from = from;
			m_to = to;
		}
		
		public int getId() { return m_id; }
		public int getType() { return m_type; }
		/**
		 * Any nonzero BARRIER value counts as a barrier, not only 1.
		 */
		public boolean isBarrier() { return m_barrier != 0; }
		public String getPlace() { return m_place; }
		public String getDescription() { return m_desc; }
		public Point getPosition() { return m_pos; }
		public String getImage() { return m_image; }
		public String getFrom() { return m_from; }
		public String getTo() { return m_to; }
		
		public int getTypeNameResId()
		{
			switch (m_type)
			{
				case 1:
					return R.string.feature_name_crash;
				case 2:
					return R.string.feature_name_work;
				case 3:
					return R.string.feature_name_block;
				case 4:
					return R.string.feature_name_traffic;
			}
			// Unknown type values fall back to the crash name, while the icon falls back to the
			// block pin, so the two defaults differ.
			return R.string.feature_name_crash;
		}
		
		public int getTypeIconResId()
		{
			switch (m_type)
			{
				case 1:
					return R.drawable.pin_map_crash;
				case 2:
					return R.drawable.pin_map_works;
				case 3:
					return R.drawable.pin_map_block;
				case 4:
					return R.drawable.pin_map_traffic;
			}
			return R.drawable.pin_map_block;
		}
	};
	
	// List of all the registered road blocks
	private ArrayList<RoadBlock> m_blocks = new ArrayList<RoadBlock>();
	
	
	//
	//  Private constructor (this is a singleton)
	//
	private RoadBlockList()
	{
	}
	
	
	//
	//  Returns instance of this class
	//
	public final static RoadBlockList getInstance()
	{
		// Lazy creation without synchronization; the single-instance guarantee holds only while
		// callers stay on one thread.
		if (m_instance == null)
			m_instance = new RoadBlockList();
		return m_instance;
	}
	

	//
	// Remove all registered road blocks
	//
	public void removeAll()
	{
		m_blocks.clear();
	}

	
	//
	// Return size of the list
	//
	public int size()
	{
		return m_blocks.size();
	}

	
	//
	// Return road block at index
	//
	public RoadBlock get(int index)
	{
		return m_blocks.get(index);
	}
	
	
	//
	// Check if there's a road block with matching type
	//
	public boolean isTypeExists(int type)
	{
		for (int i=0; i<m_blocks.size(); ++i)
		{
			RoadBlock block = m_blocks.get(i);
			if (block.getType() == type)
				return true;
		}
		return false;
	}

	
	//
	// Build road block list from JSON structure
	//
	public void addFromJson(JSONArray features) throws Exception
	{
		// The list is cleared before parsing; if a feature lacks a required key, the exception
		// leaves the list holding only the features read before it.
		removeAll();
		for (int i=0; i<features.length(); ++i)
		{
			// Get geometry object that contains coordinates
			JSONObject geometry = features.getJSONObject(i).getJSONObject("geometry");
			// Get attributes object that contains any attributes
			JSONObject attributes = features.getJSONObject(i).getJSONObject("attributes");
			// Numeric attributes are read as long and narrowed to int, so values outside the int
			// range wrap.
			m_blocks.add(new RoadBlock((int)attributes.getLong("ID"), 
					  					(int)attributes.getLong("EVENTTYPE"), 
					  					(int)attributes.getLong("BARRIER"), 
					  					attributes.getString("PLACEDESCRIPTION"),
					  					attributes.getString("EVENTDESCRIPTION"),
					  					new Point(geometry.getDouble("x"), geometry.getDouble("y")),
					  					attributes.getString("IMAGE_NAME"),
					  					attributes.getString("EVENTPERFORMFROM"),
										attributes.getString("EVENTPERFORMTO")));
		}
	}
	

	//
	// Returns the points of all barrier road blocks as "x,y;" pairs
	//
	public String getBlockPoints()
	{
		// Only barrier blocks contribute; two barriers at (1.0,2.0) and (3.0,4.0) give
		// "1.0,2.0;3.0,4.0;", with a trailing separator, and no barriers give an empty string.
		String points = "";
		for (int i=0; i<m_blocks.size(); ++i)
		{
			RoadBlock block = m_blocks.get(i);
			if (block.isBarrier())
			{
				points += String.valueOf(block.getPosition().getX()) + "," + 
							String.valueOf(block.getPosition().getY()) + ";";
			}
    	}
		return points;
	}
}
