/*
 * Holds a fixed value together with a response. The response starts as one freshly created by the
 * owner at construction and can be replaced afterwards through setResponse.
 */
package unnamed;

public final class ResultHolder implements ResultSource {
    public ResponseMessage response;
    public final ResultOwner owner;
    public final Object value;

    public ResultHolder(Object value2, DefaultResultOwner owner2) {
        this.value = value2;
        this.owner = owner2;
        this.response = owner2.createResponse();
    }

    public final void setResponse(ResponseMessage response2) {
        this.response = response2;
    }

    @Override
    public final ResponseMessage getResponse() {
        return this.response;
    }

    @Override
    public final Object getValue() {
        return this.value;
    }
}
