/*
 * Parcelable holding a name and an optional Gender, where the gender is written as its ordinal.
 */
package com.beldafen.mobile.client.beans;

import android.os.Parcel;
import android.os.Parcelable;

public class TestBean implements Parcelable
{
    
    enum Gender
    {
        MALE, FEMALE
    }
    
    private String name;
    
    private Gender sex;
    
    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(name);
        // -1 stands for a null gender. Because the ordinal is stored, reordering or inserting
        // Gender constants changes what an earlier parcel decodes to.
        dest.writeInt(sex == null ? -1 : sex.ordinal());
    }
    
    public TestBean()
    {
        
    }
    
    private TestBean(Parcel in)
    {
        name = in.readString();
        int tmpSex = in.readInt();
        // Reverses the write: -1 gives null and 1 gives Gender.values()[1], which is FEMALE.
        this.sex = tmpSex == -1 ? null : Gender.values()[tmpSex];
    }
    
    public static final Parcelable.Creator<TestBean> CREATOR = new Parcelable.Creator<TestBean>()
    {
        @Override
        public TestBean createFromParcel(Parcel source)
        {
            return new TestBean(source);
        }

        @Override
        public TestBean[] newArray(int size)
        {
            return new TestBean[size];
        }
    };

}
