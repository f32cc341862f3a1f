/*
 * Age attribute that hands its name, the record and detail stores and a date-of-birth record to
 * BaseAttribute, with a fixed true flag. The class declares no instance fields of its own.
 */
package fenronor.pd.service.userprofile.attributes;

import fenronor.pd.internal.AttributeDetailStore;
import fenronor.pd.internal.AttributeRecord;
import fenronor.pd.internal.AttributeRecordStore;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Age attribute built on top of base implementation.
 */
public class AgeAttribute extends BaseAttribute implements Serializable {
	private static final long serialVersionUID = 1L;

	public AgeAttribute(final String name, final AttributeRecordStore records,
			final AttributeDetailStore details,
			final AttributeRecord dateOfBirthRecord) {
		super(name, records, details,dateOfBirthRecord,true);
	}

	/**
	 * Both private hooks are empty, so serialization writes and reads no data for this class
	 * level.
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {
	}

	private void readObject(ObjectInputStream s) throws IOException,
			ClassNotFoundException {
	}
}
