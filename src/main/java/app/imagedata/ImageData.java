/*
 * Holds one placed image: its path, x and y position, page number, scale factor, a checked flag,
 * five int ids and a temporary scale factor. equals, hashCode and toString cover all twelve
 * fields. writeToParcel and ImageDataCreator share one field order, so a parceled object comes
 * back equal. The shorter constructors go through the mask constructor, which fills the
 * unspecified trailing fields with 1 or 1.0F.
 */
package app.imagedata;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ImageData implements Parcelable {
    /**
     * The constructor rejects a null path, and hashCode relies on that when it calls
     * imagePath.hashCode().
     */
    private final String imagePath;

    private float xCoordinate;

    private float yCoordinate;

    private int pageNo;

    private float scaleFactor;

    private boolean isChecked;

    private int imageId;

    private int diaContainerId;

    private int btncnfId;

    private int btnResizeId;

    private int btnEditId;

    private float tempScaleFactor;

    public final int getBtnEditId() {
        return this.btnEditId;
    }

    public final int getBtnResizeId() {
        return this.btnResizeId;
    }

    public final int getBtncnfId() {
        return this.btncnfId;
    }

    public final int getDiaContainerId() {
        return this.diaContainerId;
    }

    @Override
    public int describeContents() {
        // Zero tells Parcelable that the flattened form holds no file descriptors.
        return 0;
    }

    public final int getImageId() {
        return this.imageId;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ImageData)) {
            return false;
        } else {
            ImageData that = (ImageData)other;
            if (!Intrinsics.areEqual(this.imagePath, that.imagePath)) {
                return false;
            } else if (Float.compare(this.xCoordinate, that.xCoordinate) != 0) {
                return false;
            } else if (Float.compare(this.yCoordinate, that.yCoordinate) != 0) {
                return false;
            } else if (this.pageNo != that.pageNo) {
                return false;
            } else if (Float.compare(this.scaleFactor, that.scaleFactor) != 0) {
                return false;
            } else if (this.isChecked != that.isChecked) {
                return false;
            } else if (this.imageId != that.imageId) {
                return false;
            } else if (this.diaContainerId != that.diaContainerId) {
                return false;
            } else if (this.btncnfId != that.btncnfId) {
                return false;
            } else if (this.btnResizeId != that.btnResizeId) {
                return false;
            } else if (this.btnEditId != that.btnEditId) {
                return false;
            } else {
                return Float.compare(this.tempScaleFactor, that.tempScaleFactor) == 0;
            }
        }
    }

    final public String getImagePath() {
        return this.imagePath;
    }

    public final int getPageNo() {
        return this.pageNo;
    }

    @Override
    public int hashCode() {
        // Folds the same twelve fields as equals with multiplier 31, in declaration order; floats
        // enter as floatToIntBits and the flag as Boolean.hashCode. The setters change hashed
        // fields, so an object used as a hash key must not be changed while it is stored.
        return ((((((((((this.imagePath.hashCode() * 31 + Float.floatToIntBits(this.xCoordinate)) * 31
                + Float.floatToIntBits(this.yCoordinate)) * 31 + this.pageNo) * 31 + Float.floatToIntBits(this.scaleFactor))
                * 31 + Boolean.hashCode(this.isChecked)) * 31 + this.imageId) * 31 + this.diaContainerId) * 31 + this.btncnfId) * 31
                + this.btnResizeId) * 31 + this.btnEditId) * 31 + Float.floatToIntBits(this.tempScaleFactor);
    }

    public final float getScaleFactor() {
        return this.scaleFactor;
    }

    public final float getTempScaleFactor() {
        return this.tempScaleFactor;
    }

    public final float getXCoordinate() {
        return this.xCoordinate;
    }

    public final float getYCoordinate() {
        return this.yCoordinate;
    }

    public final boolean isChecked() {
        return this.isChecked;
    }

    /**
     * Setters exist only for the five ids and tempScaleFactor, and each one changes the results of
     * equals and hashCode.
     */
    public final void setBtnEditId(int btnEditId) {
        this.btnEditId = btnEditId;
    }

    public final void setBtnResizeId(int btnResizeId) {
        this.btnResizeId = btnResizeId;
    }

    public final void setBtncnfId(int btncnfId) {
        this.btncnfId = btncnfId;
    }

    public final void setDiaContainerId(int diaContainerId) {
        this.diaContainerId = diaContainerId;
    }

    public final void setImageId(int imageId) {
        this.imageId = imageId;
    }

    @Override
    public String toString() {
        return "ImageData(imagePath=" + this.imagePath + ", xCoordinate=" + this.xCoordinate + ", yCoordinate=" + this.yCoordinate
                + ", pageNo=" + this.pageNo + ", scaleFactor=" + this.scaleFactor + ", isChecked=" + this.isChecked + ", imageId="
                + this.imageId + ", diaContainerId=" + this.diaContainerId + ", btncnfId=" + this.btncnfId + ", btnResizeId="
                + this.btnResizeId + ", btnEditId=" + this.btnEditId + ", tempScaleFactor=" + this.tempScaleFactor + ")";
    }

    public final void setTempScaleFactor(float tempScaleFactor) {
        this.tempScaleFactor = tempScaleFactor;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here is the wire format: createFromParcel reads the same types in the
        // same order, so adding or moving a field means changing both.
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeString(this.imagePath);
        out.writeFloat(this.xCoordinate);
        out.writeFloat(this.yCoordinate);
        out.writeInt(this.pageNo);
        out.writeFloat(this.scaleFactor);
        // The flag travels as int 1 or 0 and is read back as readInt() != 0.
        out.writeInt(this.isChecked ? 1 : 0);
        out.writeInt(this.imageId);
        out.writeInt(this.diaContainerId);
        out.writeInt(this.btncnfId);
        out.writeInt(this.btnResizeId);
        out.writeInt(this.btnEditId);
        out.writeFloat(this.tempScaleFactor);
    }

    public ImageData(String imagePath, float xCoordinate, float yCoordinate, int pageNo, float scaleFactor, boolean isChecked, int imageId, int diaContainerId, int btncnfId, int btnResizeId, int btnEditId, float tempScaleFactor) {
        // A null path is rejected here, before any field is set.
        Intrinsics.checkNotNullParameter(imagePath, "imagePath");
        this.imagePath = imagePath;
        this.xCoordinate = xCoordinate;
        this.yCoordinate = yCoordinate;
        this.pageNo = pageNo;
        this.scaleFactor = scaleFactor;
        this.isChecked = isChecked;
        this.imageId = imageId;
        this.diaContainerId = diaContainerId;
        this.btncnfId = btncnfId;
        this.btnResizeId = btnResizeId;
        this.btnEditId = btnEditId;
        this.tempScaleFactor = tempScaleFactor;
    }

    // Default-arguments constructor: each set bit of the mask replaces the matching argument with its default.
    public ImageData(String imagePath, float xCoordinate, float yCoordinate, int pageNo, float scaleFactor, boolean isChecked, int imageId, int diaContainerId, int btncnfId, int btnResizeId, int btnEditId, float tempScaleFactor, int mask, DefaultConstructorMarker marker) {
        // Bits 64 through 2048 stand for parameters seven to twelve. A set bit swaps in 1 for an
        // id or 1.0F for tempScaleFactor; lower bits are ignored, so the first six values are
        // always used as passed. Example: mask 3072 is 1024 plus 2048, so btnEditId becomes 1 and
        // tempScaleFactor 1.0F whatever was passed.
        this(imagePath, xCoordinate, yCoordinate, pageNo, scaleFactor, isChecked, (mask & 64) != 0 ? 1 : imageId, (mask & 128) != 0 ? 1 : diaContainerId, (mask & 256) != 0 ? 1 : btncnfId, (mask & 512) != 0 ? 1 : btnResizeId, (mask & 1024) != 0 ? 1 : btnEditId, (mask & 2048) != 0 ? 1.0F : tempScaleFactor);
    }

    public ImageData(String imagePath, float xCoordinate, float yCoordinate, int pageNo, float scaleFactor, boolean isChecked) {
        // imageId, diaContainerId, btncnfId and btnResizeId get the literal 1s passed here, and
        // mask 3072 turns the 0 and 0.0F into 1 and 1.0F, so all five ids end up 1 and
        // tempScaleFactor ends up 1.0F.
        this(imagePath, xCoordinate, yCoordinate, pageNo, scaleFactor, isChecked, 1, 1, 1, 1, 0, 0.0F, 3072, null);
    }

    public ImageData(String imagePath, float xCoordinate, float yCoordinate, int pageNo, float scaleFactor, boolean isChecked, int imageId, int diaContainerId, int btncnfId, int btnResizeId) {
        // The ten-argument call from Kotlin: the four ids are taken as given, in declared order;
        // 3072 again replaces btnEditId and tempScaleFactor with 1 and 1.0F.
        this(imagePath, xCoordinate, yCoordinate, pageNo, scaleFactor, isChecked, imageId, diaContainerId, btncnfId, btnResizeId, 0, 0.0F, 3072, null);
    }

    public static final class ImageDataCreator implements Creator {
        @Override
        public final ImageData createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates arguments left to right, so the reads happen in constructor parameter
            // order, which matches the write order. A null string from readString() is rejected by
            // the constructor.
            return new ImageData(parcel.readString(), parcel.readFloat(), parcel.readFloat(), parcel.readInt(), parcel.readFloat(), parcel.readInt() != 0, parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readFloat());
        }

        @Override
        public final ImageData[] newArray(int size) {
            // Returns an array whose slots are all null, for Parcel to fill.
            return new ImageData[size];
        }
    }

    /**
     * Android's Parcelable mechanism looks up this public static field named CREATOR to rebuild
     * the class from a Parcel.
     */
    public static final Creator<ImageData> CREATOR = new ImageDataCreator();
}
