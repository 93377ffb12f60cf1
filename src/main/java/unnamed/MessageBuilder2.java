/*
 * Builds a MetricsRecord through chained setters, starting from MetricsRecord.defaultInstance().
 * Each setter calls ensureMutable() and then the matching static MetricsRecord setter on the
 * builder's current instance, and returns this so calls can be chained in any order. Values pass
 * through unchanged, except where a setter ignores its argument or takes none.
 */
package unnamed;

public final class MessageBuilder2 extends ProtoBuilderBase implements ProtoMessageOrBuilder {
    /**
     * Starts from MetricsRecord.defaultInstance(), so fields never set through this builder keep
     * that instance's values.
     */
    public MessageBuilder2(BuilderTag tag) {
        super(MetricsRecord.defaultInstance());
    }

    /**
     * ensureMutable() runs first so the static MetricsRecord setter writes to the instance it
     * prepares; every setter here keeps that order and returns this.
     */
    public final MessageBuilder2 setField1(long value) {
        ensureMutable();
        MetricsRecord.setField1((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 2, same order, returns this builder.
     */
    public final MessageBuilder2 setField2(long value) {
        ensureMutable();
        MetricsRecord.setField2((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 3; chainable like the rest.
     */
    public final MessageBuilder2 setField3(long value) {
        ensureMutable();
        MetricsRecord.setField3((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 4, forwarded as given.
     */
    public final MessageBuilder2 setField4(long value) {
        ensureMutable();
        MetricsRecord.setField4((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 5, forwarded as given.
     */
    public final MessageBuilder2 setField5(long value) {
        ensureMutable();
        MetricsRecord.setField5((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 6; returns this builder.
     */
    public final MessageBuilder2 setField6(long value) {
        ensureMutable();
        MetricsRecord.setField6((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Takes a RecordState, not a number; field 16 takes the same type.
     */
    public final MessageBuilder2 setField7(RecordState value) {
        ensureMutable();
        MetricsRecord.setField7((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 8, forwarded unchanged.
     */
    public final MessageBuilder2 setField8(long value) {
        ensureMutable();
        MetricsRecord.setField8((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 9, forwarded unchanged.
     */
    public final MessageBuilder2 setField9(long value) {
        ensureMutable();
        MetricsRecord.setField9((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 10; returns this builder.
     */
    public final MessageBuilder2 setField10(long value) {
        ensureMutable();
        MetricsRecord.setField10((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 11; returns this builder.
     */
    public final MessageBuilder2 setField11(long value) {
        ensureMutable();
        MetricsRecord.setField11((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 12, forwarded unchanged.
     */
    public final MessageBuilder2 setField12(long value) {
        ensureMutable();
        MetricsRecord.setField12((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 13, forwarded unchanged.
     */
    public final MessageBuilder2 setField13(long value) {
        ensureMutable();
        MetricsRecord.setField13((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * The only setter that takes a RecordType.
     */
    public final MessageBuilder2 setField14(RecordType value) {
        ensureMutable();
        MetricsRecord.setField14((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * String for field 15, forwarded as given.
     */
    public final MessageBuilder2 setField15(String value) {
        ensureMutable();
        MetricsRecord.setField15((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Second RecordState setter, alongside field 7.
     */
    public final MessageBuilder2 setField16(RecordState value) {
        ensureMutable();
        MetricsRecord.setField16((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * First of the int setters, which run from field 17 to field 23.
     */
    public final MessageBuilder2 setField17(int value) {
        ensureMutable();
        MetricsRecord.setField17((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Still calls ensureMutable before the write, like every other setter.
     */
    public final MessageBuilder2 setField18(int value) {
        ensureMutable();
        // always stores 6; the argument is not used
        MetricsRecord.setField18((MetricsRecord) this.instance, 6);
        return this;
    }

    /**
     * Int for field 19, forwarded as given.
     */
    public final MessageBuilder2 setField19(int value) {
        ensureMutable();
        MetricsRecord.setField19((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Int for field 20; returns this builder.
     */
    public final MessageBuilder2 setField20(int value) {
        ensureMutable();
        MetricsRecord.setField20((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Int for field 21, forwarded as given.
     */
    public final MessageBuilder2 setField21(int value) {
        ensureMutable();
        MetricsRecord.setField21((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Int for field 22; returns this builder.
     */
    public final MessageBuilder2 setField22(int value) {
        ensureMutable();
        MetricsRecord.setField22((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Int for field 23, the last int setter.
     */
    public final MessageBuilder2 setField23(int value) {
        ensureMutable();
        MetricsRecord.setField23((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Takes no value; what field 24 receives is decided inside MetricsRecord.setField24.
     */
    public final MessageBuilder2 setField24() {
        ensureMutable();
        MetricsRecord.setField24((MetricsRecord) this.instance);
        return this;
    }

    /**
     * Long for field 25, forwarded unchanged.
     */
    public final MessageBuilder2 setField25(long value) {
        ensureMutable();
        MetricsRecord.setField25((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * String for field 26, forwarded as given.
     */
    public final MessageBuilder2 setField26(String value) {
        ensureMutable();
        MetricsRecord.setField26((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 27; returns this builder.
     */
    public final MessageBuilder2 setField27(long value) {
        ensureMutable();
        MetricsRecord.setField27((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 28; returns this builder.
     */
    public final MessageBuilder2 setField28(long value) {
        ensureMutable();
        MetricsRecord.setField28((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * String for field 29, first of three string setters in a row.
     */
    public final MessageBuilder2 setField29(String value) {
        ensureMutable();
        MetricsRecord.setField29((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * String for field 30, forwarded as given.
     */
    public final MessageBuilder2 setField30(String value) {
        ensureMutable();
        MetricsRecord.setField30((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * String for field 31, last of that run.
     */
    public final MessageBuilder2 setField31(String value) {
        ensureMutable();
        MetricsRecord.setField31((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 32, forwarded unchanged.
     */
    public final MessageBuilder2 setField32(long value) {
        ensureMutable();
        MetricsRecord.setField32((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 33, forwarded unchanged.
     */
    public final MessageBuilder2 setField33(long value) {
        ensureMutable();
        MetricsRecord.setField33((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 34; returns this builder.
     */
    public final MessageBuilder2 setField34(long value) {
        ensureMutable();
        MetricsRecord.setField34((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 35; returns this builder.
     */
    public final MessageBuilder2 setField35(long value) {
        ensureMutable();
        MetricsRecord.setField35((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * String for field 36, forwarded as given.
     */
    public final MessageBuilder2 setField36(String value) {
        ensureMutable();
        MetricsRecord.setField36((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 37, forwarded unchanged.
     */
    public final MessageBuilder2 setField37(long value) {
        ensureMutable();
        MetricsRecord.setField37((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 38; returns this builder.
     */
    public final MessageBuilder2 setField38(long value) {
        ensureMutable();
        MetricsRecord.setField38((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 39, forwarded unchanged.
     */
    public final MessageBuilder2 setField39(long value) {
        ensureMutable();
        MetricsRecord.setField39((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 40; returns this builder.
     */
    public final MessageBuilder2 setField40(long value) {
        ensureMutable();
        MetricsRecord.setField40((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * The only boolean setter.
     */
    public final MessageBuilder2 setField41(boolean value) {
        ensureMutable();
        MetricsRecord.setField41((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * String for field 42, forwarded as given.
     */
    public final MessageBuilder2 setField42(String value) {
        ensureMutable();
        MetricsRecord.setField42((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * String for field 43; returns this builder.
     */
    public final MessageBuilder2 setField43(String value) {
        ensureMutable();
        MetricsRecord.setField43((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 44, the start of six long setters in a row.
     */
    public final MessageBuilder2 setField44(long value) {
        ensureMutable();
        MetricsRecord.setField44((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 45, forwarded unchanged.
     */
    public final MessageBuilder2 setField45(long value) {
        ensureMutable();
        MetricsRecord.setField45((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 46; returns this builder.
     */
    public final MessageBuilder2 setField46(long value) {
        ensureMutable();
        MetricsRecord.setField46((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 47, forwarded unchanged.
     */
    public final MessageBuilder2 setField47(long value) {
        ensureMutable();
        MetricsRecord.setField47((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 48; returns this builder.
     */
    public final MessageBuilder2 setField48(long value) {
        ensureMutable();
        MetricsRecord.setField48((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 49, last of that run.
     */
    public final MessageBuilder2 setField49(long value) {
        ensureMutable();
        MetricsRecord.setField49((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * String for field 50, forwarded as given.
     */
    public final MessageBuilder2 setField50(String value) {
        ensureMutable();
        MetricsRecord.setField50((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 51, forwarded unchanged.
     */
    public final MessageBuilder2 setField51(long value) {
        ensureMutable();
        MetricsRecord.setField51((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * String for field 52, the last string setter.
     */
    public final MessageBuilder2 setField52(String value) {
        ensureMutable();
        MetricsRecord.setField52((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 53, the start of the closing run of long setters up to field 59.
     */
    public final MessageBuilder2 setField53(long value) {
        ensureMutable();
        MetricsRecord.setField53((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 54, forwarded unchanged.
     */
    public final MessageBuilder2 setField54(long value) {
        ensureMutable();
        MetricsRecord.setField54((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 55; returns this builder.
     */
    public final MessageBuilder2 setField55(long value) {
        ensureMutable();
        MetricsRecord.setField55((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 56, forwarded unchanged.
     */
    public final MessageBuilder2 setField56(long value) {
        ensureMutable();
        MetricsRecord.setField56((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 57; returns this builder.
     */
    public final MessageBuilder2 setField57(long value) {
        ensureMutable();
        MetricsRecord.setField57((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 58, forwarded unchanged.
     */
    public final MessageBuilder2 setField58(long value) {
        ensureMutable();
        MetricsRecord.setField58((MetricsRecord) this.instance, value);
        return this;
    }

    /**
     * Long for field 59, the last setter.
     */
    public final MessageBuilder2 setField59(long value) {
        ensureMutable();
        MetricsRecord.setField59((MetricsRecord) this.instance, value);
        return this;
    }
}
