/*
 * Rebuilds a SignInConfiguration from a parcel written in the SafeParcelable field format used by
 * Google Play services. createFromParcel reads fields up to the object's end, taking field 2 as a
 * string and field 5 as GoogleSignInOptions, and newArray supplies typed arrays to the Parcelable
 * machinery.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.SignInConfiguration;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInConfigurationCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        GoogleSignInOptions options = null;
        // validateObjectHeader returns the object's end position; the loop reads one field header
        // at a time until it reaches that position.
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String stringValue = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 2:
                    stringValue = SafeParcelReader.createString(parcel, header);
                    break;
                case 5:
                    options = SafeParcelReader.createParcelable(parcel, header, GoogleSignInOptions.CREATOR);
                    break;
                default:
                    // Unknown field ids are skipped so that extra fields don't break parsing;
                    // fields absent from the parcel leave their value null.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Checks that reading stopped exactly at the object's end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new SignInConfiguration(stringValue, options);
    }

    @Override
    public final Object[] newArray(int i) {
        return new SignInConfiguration[i];
    }
}
