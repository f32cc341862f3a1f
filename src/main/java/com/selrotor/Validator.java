package com.selrotor;

/**
 * A check applied to values of one type.
 * @param <T>
 * The <i>payload</i> type the implementation accepts.
 */
public interface Validator<T> {

    /**
     * Tests the <i>payload</i>.
     * @param payload
     * the input.
     * @return
     * the result of the check.
     */
    boolean accepts(T payload);

}
