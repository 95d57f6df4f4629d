/*
 * Describes one app page as read from JSON by Jackson and passed between Android components as a
 * Parcelable. A page carries an id, type, title and transition name. It can also hold a header,
 * with a left button and a list of right buttons, and a content view. Colors are kept as ints but
 * appear in JSON as hex strings, converted by paired string accessors. Each class writes its
 * fields to a Parcel and reads them back in exactly the same order, nested objects go through
 * their own writeToParcel, and unknown JSON keys are ignored at every level.
 */
package at.dalmetix.runtime;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

/**
 * The data model - parcelable so it can be thrown around
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CFPage implements Parcelable {

    @JsonProperty("uniqueId")
    private String mId;                             //unique ID in page
    @JsonProperty("type")
    private String mType;                           // json/html/tab ...
    @JsonProperty("title")
    private String mTitle;
    @JsonProperty("pageHeader")
    private CFPageHeader mPageHeader;
    @JsonProperty("transition")
    private String transition;                      //the transition animation
    /**
     * Unlike the fields above, this one carries no JsonProperty annotation.
     */
    private CFContentView mContentView;


    public String getTransition() {
        return transition;
    }

    public void setTransition(String transition) {
        this.transition = transition;
    }

    /**
     * Jackson needs this no-argument constructor to create pages before filling the annotated
     * fields.
     */
    public CFPage() {
        super();
    }

    /**
     * Protected, so CREATOR is the usual way to rebuild a page from a parcel; every field comes
     * from readFromParcel.
     */
    protected CFPage(Parcel in) {
        readFromParcel(in);
    }

    public String getId() {
        return mId;
    }

    void setId(String mId) {
        this.mId = mId;
    }

    public String getType() {
        return mType;
    }

    void setType(String mType) {
        this.mType = mType;
    }

    void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setPageHeader(CFPageHeader header) {
        mPageHeader = header;
    }

    public CFPageHeader getPageHeader() {
        return mPageHeader;
    }

    public CFContentView getContentView() {
        return mContentView;
    }

    public void setContentView(CFContentView mContentView) {
        this.mContentView = mContentView;
    }


    /**
     * Reads in the order writeToParcel writes: id, type, title, transition, header, content view.
     * Changing one side without the other shifts every later value.
     */
    private void readFromParcel(Parcel in) {
        mId = in.readString();
        mType = in.readString();
        mTitle = in.readString();
        transition = in.readString();
        // The nested class's loader lets the parcel find that class's CREATOR. A null written
        // earlier comes back as null.
        mPageHeader = in.readParcelable(CFPageHeader.class.getClassLoader());
        mContentView = in.readParcelable(CFContentView.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mType);
        dest.writeString(mTitle);
        dest.writeString(transition);
        // A null header or content view is written as a null marker, so pages without them
        // round-trip.
        dest.writeParcelable(mPageHeader, 0);
        dest.writeParcelable(mContentView, 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this field by the exact name CREATOR when unparceling a CFPage, for example
     * from fragment arguments.
     */
    public static final Parcelable.Creator<CFPage> CREATOR =
        new Parcelable.Creator<CFPage>() {

			@Override
			public CFPage createFromParcel(Parcel source) {
				return new CFPage(source);
			}

			@Override
			public CFPage[] newArray(int size) {
				return new CFPage[size];
			}
        };

    // ----------------------- ENCAPSULATED CLASSES -------------------
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CFPageHeader implements Parcelable {

        /**
         * The int colors are hidden from Jackson and exposed only through the string accessors
         * below.
         */
        @JsonIgnore
        private int mBackgroundColor;
        @JsonIgnore
        private int mTitleColor;
        @JsonProperty("backgroundImage")
        private String mBackgroundImage;
        @JsonProperty("titleImage")
        private String mTitleImage;
        @JsonProperty("leftButton")
        private CFHeaderButton mLeftButton;
        @JsonProperty("rightButton")
        private ArrayList<CFHeaderButton> mRightButtonList;

        public CFPageHeader(Parcel in) {
            readFromParcel(in);
        }


        public CFPageHeader() {
            super();
        }

        @JsonIgnore
        public int getBackgroundColor() {
            return mBackgroundColor;
        }
        @JsonIgnore
        public void setBackgroundColor(int mBackgroundColor) {
            this.mBackgroundColor = mBackgroundColor;
        }
        /**
         * Drops the alpha byte and prints six upper-case hex digits. For example, 0xFF3366CC gives
         * "#3366CC", and the default 0 gives "#000000".
         */
        @JsonProperty("backgroundColor")
        public String getBackgroundColorString() {
            return String.format("#%06X", 0xFFFFFF & getBackgroundColor());
        }
        @JsonProperty("backgroundColor")
        public void setBackgroundColorString(String colorString) {
            // Null or empty input stores 0. Otherwise Color.parseColor reads "#RRGGBB",
            // "#AARRGGBB" or a color name, and throws IllegalArgumentException for anything else.
            // The getter drops alpha, so "#80FF0000" is written back as "#FF0000".
            int color = TextUtils.isEmpty(colorString) ? 0 : Color.parseColor(colorString);
            setBackgroundColor(color);
        }
        @JsonIgnore
        public int getTitleColor() {
            return mTitleColor;
        }
        @JsonIgnore
        public void setTitleColor(int mTitleColor) {
            this.mTitleColor = mTitleColor;
        }
        @JsonProperty("titleColor")
        public String getTitleColorString() {
            return String.format("#%06X", 0xFFFFFF & getTitleColor());
        }
        @JsonProperty("titleColor")
        public void setTitleColorString(String colorString) {
            // Same conversion as the background color. For example, "#FFFFFF" becomes 0xFFFFFFFF,
            // because parseColor adds full alpha for six-digit input.
            int color = TextUtils.isEmpty(colorString) ? 0 : Color.parseColor(colorString);
            setTitleColor(color);
        }

        public String getBackgroundImage() {
            return mBackgroundImage;
        }

        public void setBackgroundImage(String mBackgroundImage) {
            this.mBackgroundImage = mBackgroundImage;
        }

        public String getTitleImage() {
            return mTitleImage;
        }

        public void setTitleImage(String mTitleImage) {
            this.mTitleImage = mTitleImage;
        }

        public CFHeaderButton getLeftButton() {
            return mLeftButton;
        }

        public void setLeftButton(CFHeaderButton mLeftButton) {
            this.mLeftButton = mLeftButton;
        }

        /**
         * Returns the stored list itself. It is null when neither the JSON nor the parcel supplied
         * one.
         */
        public ArrayList<CFHeaderButton> getRightButtonList() {
            return mRightButtonList;
        }

        public void setRightButtonList(ArrayList<CFHeaderButton> mRightButtonList) {
            this.mRightButtonList = mRightButtonList;
        }

        /**
         * Order must mirror writeToParcel: background color, title color, background image, title
         * image, left button, right buttons.
         */
        private void readFromParcel(Parcel in) {
            mBackgroundColor = in.readInt();
            mTitleColor = in.readInt();
            mBackgroundImage = in.readString();
            mTitleImage = in.readString();
            mLeftButton = in.readParcelable(CFHeaderButton.class.getClassLoader());
            // Rebuilds the list written by writeList, using the button class loader to find each
            // element's CREATOR. A null list comes back as null.
            mRightButtonList = in.readArrayList(CFHeaderButton.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(mBackgroundColor);
            dest.writeInt(mTitleColor);
            dest.writeString(mBackgroundImage);
            dest.writeString(mTitleImage);
            dest.writeParcelable(mLeftButton, 0);
            // Writes a size prefix and then each button as a value; a null list is written as size
            // -1.
            dest.writeList(mRightButtonList);
        }

        /**
         * Required by name for unparceling headers, including those nested inside CFPage.
         */
        public static final Parcelable.Creator<CFPageHeader> CREATOR =
            new Parcelable.Creator<CFPageHeader>() {

				@Override
				public CFPageHeader createFromParcel(Parcel source) {
					return new CFPageHeader(source);
				}

				@Override
				public CFPageHeader[] newArray(int size) {
					return new CFPageHeader[size];
				}
            };
    }

    /**
     * One header button: a label, label color, icon name and function string, all optional.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CFHeaderButton implements Parcelable {
        @JsonProperty("text")
        private String mText;
        @JsonIgnore
        private int mTextColor;
        @JsonProperty("icon")
        private String mIcon;
        @JsonProperty("function")
        private String mFunction;

        public CFHeaderButton(Parcel in) {
            readFromParcel(in);
        }

        public CFHeaderButton() {
            super();
        }

        public String getText() {
            return mText;
        }

        public void setText(String mText) {
            this.mText = mText;
        }
        @JsonIgnore
        public int getTextColor() {
            return mTextColor;
        }
        @JsonIgnore
        public void setTextColor(int mTextColor) {
            this.mTextColor = mTextColor;
        }
        /**
         * This pair maps the "textColor" key onto mTextColor, with the same "#RRGGBB" output and
         * empty-to-0 input as the header colors.
         */
        @JsonProperty("textColor")
        public String getTitleColorString() {
            return String.format("#%06X", 0xFFFFFF & getTextColor());
        }
        @JsonProperty("textColor")
        public void setTitleColorString(String colorString) {
            int color = TextUtils.isEmpty(colorString) ? 0 : Color.parseColor(colorString);
            setTextColor(color);
        }
        public String getIcon() {
            return mIcon;
        }

        public void setIcon(String mIcon) {
            this.mIcon = mIcon;
        }

        public String getFunction() {
            return mFunction;
        }

        public void setFunction(String mFunction) {
            this.mFunction = mFunction;
        }

        /**
         * Reads text, icon, function, then color, matching writeToParcel. The int comes last here,
         * whereas the header writes its colors first.
         */
        private void readFromParcel(Parcel in) {
            mText = in.readString();
            mIcon = in.readString();
            mFunction = in.readString();
            mTextColor = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mText);
            dest.writeString(mIcon);
            dest.writeString(mFunction);
            dest.writeInt(mTextColor);
        }

        /**
         * Used by the header's readParcelable and readArrayList calls to rebuild buttons.
         */
        public static final Parcelable.Creator<CFHeaderButton> CREATOR =
            new Parcelable.Creator<CFHeaderButton>() {

				@Override
				public CFHeaderButton createFromParcel(Parcel source) {
					return new CFHeaderButton(source);
				}

				@Override
				public CFHeaderButton[] newArray(int size) {
					return new CFHeaderButton[size];
				}
            };
    }

    /**
     * Content shown on a page: a type string, text, and a text color.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class CFContentView implements Parcelable {
        @JsonProperty("type")
        private String mType;
        @JsonProperty("text")
        private String mText;
        @JsonIgnore
        private int mTextColor;


        public CFContentView() {
            super();
        }

        public CFContentView(Parcel in) {
            readFromParcel(in);
        }

        /**
         * Order is type, text, color, the same as writeToParcel.
         */
        private void readFromParcel(Parcel in) {
            mType = in.readString();
            mText = in.readString();
            mTextColor = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mType);
            dest.writeString(mText);
            dest.writeInt(mTextColor);
        }

        public int getTextColor() {
            return mTextColor;
        }

        public void setTextColor(int mTextColor) {
            this.mTextColor = mTextColor;
        }

        public String getType() {
            return mType;
        }

        public void setType(String mType) {
            this.mType = mType;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getText() {
            return mText;
        }

        public void setText(String mText) {
            this.mText = mText;
        }

        @JsonProperty("textColor")
        public void setTextColorString(String colorString) {
            // Null or empty gives 0. A six-digit value such as "#000000" gives 0xFF000000, which
            // the getter prints back as "#000000".
            int color = TextUtils.isEmpty(colorString) ? 0 : Color.parseColor(colorString);
            setTextColor(color);
        }
        @JsonProperty("textColor")
        public String getTextColorString() {
            return String.format("#%06X", 0xFFFFFF & getTextColor());
        }

        /**
         * Used by CFPage.readFromParcel to rebuild the content view.
         */
        public static final Parcelable.Creator<CFContentView> CREATOR =
            new Parcelable.Creator<CFContentView>() {

				@Override
				public CFContentView createFromParcel(Parcel source) {
					return new CFContentView(source);
				}

				@Override
				public CFContentView[] newArray(int size) {
					return new CFContentView[size];
				}
            };

    }
}
