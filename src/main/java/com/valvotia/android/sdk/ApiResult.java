package com.valvotia.android.sdk;

/**
 * A wrapper for an API response.
 *
 * @param <T> A type of the result value.
 */
final class ApiResult<T> {

  private final String errorCode;

  final T value;

  /**
   * @param parser The parser holding the response status and result.
   */
  ApiResult(ResultParser<T> parser) {
    // value is kept whatever the status is, so call throwIfError before trusting value.
    errorCode = parser.status;
    value = parser.result;
  }

  /**
   * Validates the response status.
   */
  void throwIfError() throws ApiStatusException {
    ApiStatusException.validateStatus(errorCode);
  }

}
