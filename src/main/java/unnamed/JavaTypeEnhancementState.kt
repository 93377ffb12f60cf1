/*
 * Holds a jsr305 setting together with a function that maps an annotation FqName to a ReportLevel.
 * It works out whether enhancement is disabled once, in the constructor. Default builds an
 * instance from b() and getDefaultReportLevelForAnnotation.
 */
package unnamed

public class JavaTypeEnhancementState {
    public val jsr305: c33
    public val getReportLevelForAnnotation: Function1<FqName, ReportLevel>
    public val isDisabled: Boolean
    public constructor(jsr305: c33, getReportLevelForAnnotation: Function1<FqName, ReportLevel>) {
        this.jsr305 = jsr305
        this.getReportLevelForAnnotation = getReportLevelForAnnotation
        // isDisabled is fixed at construction. It is true when jsr305.d() is true or when the
        // lookup for e() returns IGNORE.
        this.isDisabled = this.jsr305.d() || this.getReportLevelForAnnotation.invoke(e()) == ReportLevel.IGNORE
    }

    public override fun toString() : String {
        return "JavaTypeEnhancementState(jsr305=${this.jsr305}, getReportLevelForAnnotation=${this.getReportLevelForAnnotation})"
    }

    public companion object {
        public val Default: JavaTypeEnhancementState = JavaTypeEnhancementState(b(), ::getDefaultReportLevelForAnnotation)
    }
}
