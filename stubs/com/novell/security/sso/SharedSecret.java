// Stand-in for the secret-store sign-in service's client library (not available): a secret of a
// given type and key that holds named entries (e.g. Username and Password), kept in the store as
// one secret whose value encodes the entries.
package com.novell.security.sso;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class SharedSecret extends Secret
{
	private Map<String, String> entries;

	public SharedSecret(SecretStore store, String type, String key)
	{
		super(store, type + ":" + key);
	}

	/** Adds or replaces an entry; setValue writes the entries to the store. */
	public void addEntry(SharedEntry entry)
	{
		load();
		entries.put(entry.name, entry.getValue());
	}

	/** The entry with this name, or null when the secret or the entry does not exist. */
	public SharedEntry getEntry(String name)
	{
		load();
		return entries.containsKey(name) ? new SharedEntry(name, entries.get(name)) : null;
	}

	/** Writes the entries; the value of a shared secret is made from its entries, so the argument is not used. */
	public void setValue(byte[] value)
	{
		load();
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(entries.size());
			for (Map.Entry<String, String> e : entries.entrySet()) {
				out.writeUTF(e.getKey());
				out.writeBoolean(e.getValue() != null);
				if (e.getValue() != null)
					out.writeUTF(e.getValue());
			}
			out.flush();
			super.setValue(bytes.toByteArray());
		}
		catch (IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	private void load()
	{
		if (entries != null)
			return;
		entries = new LinkedHashMap<String, String>();
		byte[] value = getValue();
		if (value == null)
			return;
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(value));
			for (int n = in.readInt(); n > 0; n--) {
				String name = in.readUTF();
				entries.put(name, in.readBoolean() ? in.readUTF() : null);
			}
		}
		catch (IOException e) {
			entries = null;
			throw new SSException("Not a shared secret: " + e, SSException.SECRET_NOT_FOUND);
		}
	}
}
