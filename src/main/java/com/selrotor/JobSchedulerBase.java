/*
 * Schedules background jobs that a subclass supplies. scheduleJob first calls canBeScheduled,
 * which reads an enable flag from the ValueBundle and then requires both supportedByOs and
 * hasPermission; only then does it call loadTasks and hand each JobSpec to AppInfo. Static
 * counters junkState and junkCounter are updated on most calls and choose which branch runs, so
 * this state is shared by all instances. String keys are rebuilt at run time by decodeString from
 * the keyChars table that the static initializer fills. The nested JobSpec also turns Fuj trees,
 * maps and lists into MapConfig objects recursively.
 */
package com.selrotor;

import android.content.Context;

import com.selrotor.core.io.fuj.Fuj;
import com.selrotor.core.io.fuj.FujArr;
import com.selrotor.core.log.Logger;

import shared.text.buffer.copy.StringUtils;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Base class for job builders that schedule the jobs supplied by subclasses.
 */
public abstract class JobSchedulerBase implements IJobBuilder
{
	/**
	 * Source table for decodeString: the offset and length passed in its int array index into this
	 * table, so initKeyChars must run before any decode.
	 */
	private static char[] keyChars;
	// Counters driving the control-flow checks
	private static int junkState;
	private static int junkCounter;
	private final String jobName;
	private final Context context;

	/**
	 * Runs once at class load, filling the key table and creating a Logger before any instance can
	 * call decodeString.
	 */
	static
	{
		junkCounter = 1;
		initKeyChars();
		new Logger();
		int step = junkState + 75;
		junkCounter = step % 128;
	}

	public JobSchedulerBase(String jobName, Context context)
	{
		this.jobName = jobName;
		this.context = context;
	}

	// Decodes an encoded string constant from the key chars
	private static String decodeString(boolean unsign, String encoded, int[] more)
	{
		// The int array holds, in order, the start offset in keyChars, the output length, a value
		// subtracted from every char, and a rotation amount; each later stage runs only when its
		// value or flag asks for it.
		try {
			byte[] bytes = encoded != null ? encoded.getBytes("") : null;
			int i = more[0];
			int length = more[1];
			int treeId = more[2];
			int inSplitNoise = more[3];
			char[] keyWink = keyChars;
			char[] cut = new char[length];
			System.arraycopy(keyWink, i, cut, 0, length);

			char[] product;
			if (bytes != null)
			{
				product = new char[length];
				char v2 = '\0';
				// Each output char is twice its key char, plus one when the matching byte is 1,
				// minus the previous output char; key chars 5 and 7 with bytes 0 and 1 give 10,
				// then 15-10=5. The encoded bytes must be at least length long.
				for (int r1 = 0; r1 < length; r1++)
				{
					if (bytes[r1] != 1)
					{
						product[r1] = (char) ((cut[r1] << 1) - v2);
					} else
					{
						product[r1] = (char) ((cut[r1] << 1) + 1 - v2);
					}
					v2 = product[r1];
				}
			} else
			{
				product = cut;
			}

			if (inSplitNoise > 0)
			{
				char[] rotated = new char[length];
				StringUtils.copyRotated(product, 0, rotated, 0, length, length, inSplitNoise, rotated, 0, product, inSplitNoise, rotated, inSplitNoise, product, 0);
			}
			// When unsign is true the chars are reversed, so "abc" becomes "cba".
			if (unsign)
			{
				cut = new char[length];
				for (int r3 = 0; r3 < length; r3++)
				{
					cut[r3] = product[length - r3 - 1];
				}
				int step = junkCounter + 43;
				junkState = step % 128;
				product = cut;
			}
			// Every char is lowered by more[2]; with more[2]=3 a 'd' becomes 'a'.
			if (treeId > 0)
			{
				int step = junkCounter + 53;
				junkState = step % 128;
				for (int r0 = 0; r0 < length; r0++)
				{
					int next = junkState + 17;
					junkCounter = next % 128;
					product[r0] -= more[2];
				}
			}
			return new String(product);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	public boolean canBeScheduled(ValueBundle userData)
	{
		int step = junkCounter + 79;
		junkState = step % 128;
		// A false enable flag stops scheduling; the decodes in that branch only build strings that
		// are discarded.
		boolean enabled = userData.getBoolean(decodeString(false, "", new int[]{}).intern());
		if (!enabled)
		{
			int next = junkCounter + 65;
			junkState = next % 128;
			if (next % 2 == 0)
			{
				decodeString(false, "", new int[]{}).intern();
			} else
			{
				decodeString(true, "", new int[]{}).intern();
				(new Object[1])[1] = jobName;
			}
			return false;
		}
		if (supportedByOs())
		{
			int next = junkCounter + 75;
			junkState = next % 128;
			if (next % 2 != 0)
			{
				hasPermission();
				throw null;
			}
			if (hasPermission())
			{
				return true;
			}
		}
		decodeString(false, "", new int[]{}).intern();
		supportedByOs();
		hasPermission();
		return false;
	}

	public final Context getContext()
	{
		int step = junkState + 125;
		int counter = step % 128;
		junkCounter = counter;
		if (step % 2 != 0)
		{
			Context context = this.context;
			counter += 71;
			junkState = counter % 128;
			if (counter % 2 != 0)
			{
				int trap = 77 / 0;
			}
			return context;
		}
		throw null;
	}

	/**
	 * Grants permission unless a subclass overrides it.
	 */
	@Override
	public boolean hasPermission() {
		int step = junkCounter + 23;
		junkState = step % 128;
		return true;
	}

	@Override
	public boolean scheduleJob(ValueBundle userData)
	{
		if (canBeScheduled(userData))
		{
			int step = junkState + 23;
			junkCounter = step % 128;
			// loadTasks runs only after canBeScheduled has returned true.
			List<JobSpec> jobSpecs = loadTasks(userData);
			if (step % 2 != 0)
			{
				Iterator<JobSpec> it$ = jobSpecs.iterator();
				while (it$.hasNext())
				{
					int next = junkState + 117;
					junkCounter = next % 128;
					JobSpec jobSpec = it$.next();
					// schedule the job, then its repeating form if requested
					AppInfo.schedule(AppInfo.buildJob(jobSpec.jobTag, jobSpec.period), context);
					if (next % 2 == 0)
					{
						int trap = 47 / 0;
					}
					if (!jobSpec.repeat)
					{
						continue;
					}
					// The repeating job is added alongside the one-shot job, not instead of it.
					AppInfo.schedule(AppInfo.buildRepeatingJob(jobSpec.jobTag, jobSpec.period), context);
				}
				// Also returns true for an empty task list.
				return true;
			}
			jobSpecs.iterator();
			throw null;
		}
		return false;
	}

	@Override
	public boolean supportedByOs()
	{
		int junkState = JobSchedulerBase.junkState;
		int step = junkState + 21;
		junkCounter = step % 128;
		int next = junkState + 37;
		junkCounter = next % 128;
		if (next % 2 != 0)
		{
			return true;
		}
		throw null;
	}

	public static void initKeyChars()
	{
		keyChars = new char[]{};
	}

	/**
	 * Supplies the jobs; receives the same bundle that canBeScheduled checked.
	 */
	public abstract List<JobSpec> loadTasks(ValueBundle userData);

	/**
	 * The cast to the type parameter is unchecked under erasure, so any Throwable is rethrown as
	 * is.
	 */
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
		throw (T) t;
	}

	/**
	 * A job tag with its period and repeat flag; also holds helpers that
	 * convert Fuj trees into MapConfig objects.
	 */
	public final class JobSpec
	{
		private JobSchedulerBase owner;
		public long period;
		public String jobTag;
		public boolean repeat;

		/**
		 * Repeats by default; the no-argument constructor leaves repeat false, period zero and
		 * jobTag null.
		 */
		public JobSpec(JobSchedulerBase owner, long period, String jobTag)
		{
			this.owner = owner;
			this.period = period;
			this.jobTag = jobTag;
			this.repeat = true;
		}

		/**
		 * The root MapConfig has no parent and is created before its map is filled, so children
		 * parsed here get it as their parent; keys whose value is Fuj.NULL are left out.
		 */
		public static MapConfig parseJsonObject(Fuj json) throws FujFailureException, NullPointerException
		{
			AbstractMap<String, Object> map = new HashMap<>();
			MapConfig rc = new MapConfig(map, null);
			Iterator<String> keys = json.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				Object childObj = parseValue(json.getValue(key), rc);
				if (childObj != null)
				{
					map.put(key, childObj);
				}
			}
			return rc;
		}

		/**
		 * Null results are skipped, so the list can be shorter than the input.
		 */
		private static List parseJsonList(List children, MapConfig rc) throws FujFailureException
		{
			Number count = children.size();
			ArrayList<Object> list = new ArrayList<>(count.intValue());
			for (int i = 0; i < count.intValue(); i++)
			{
				Object childObj = parseValue(children.get(i), rc);
				if (childObj != null)
				{
					list.add(childObj);
				}
			}
			return list;
		}

		/**
		 * Children receive the outer parent, not the MapConfig built here, because that object is
		 * created only after its map is filled.
		 */
		private static MapConfig parseObjectNode(Fuj json, MapConfig parent) throws FujFailureException
		{
			AbstractMap<String, Object> map = new HashMap<>();
			Iterator<String> keys = json.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				Object childObj = parseValue(json.getValue(key), parent);
				if (childObj != null)
				{
					map.put(key, childObj);
				}
			}
			return new MapConfig(map, parent);
		}

		public JobSpec()
		{
		}

		/**
		 * Plain Maps are wrapped without recursion, Fuj objects, Fuj arrays and Lists are
		 * converted recursively, and other values pass through unless they equal Fuj.NULL, which
		 * becomes null. A null raw value throws NullPointerException.
		 */
		private static Object parseValue(Object raw, MapConfig parent) throws FujFailureException, NullPointerException
		{
			if (raw instanceof Map)
			{
				return new MapConfig((Map) raw, parent);
			}
			if (raw instanceof Fuj)
			{
				return parseObjectNode((Fuj) raw, parent);
			}
			if (raw instanceof List)
			{
				return parseJsonList((List) raw, parent);
			}
			if (raw instanceof FujArr)
			{
				return parseArray((FujArr) raw, parent);
			}
			return raw.equals(Fuj.NULL) ? null : raw;
		}

		private static List parseArray(FujArr arr, MapConfig parent) throws FujFailureException
		{
			Number count = arr.length();
			ArrayList<Object> list = new ArrayList<>(count.intValue());
			for (int i = 0; i < count.intValue(); i++)
			{
				Object childObj = parseValue(arr.get(i), parent);
				if (childObj != null)
				{
					list.add(childObj);
				}
			}
			return list;
		}
	}
}
