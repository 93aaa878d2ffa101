// Part of the stand-in for the app's backend: a refused request, sent back as a non-2xx status
// with {"message": ...}, the body that unnamed.ApiClient.errorMessage reads.
package server;

final class ApiError extends RuntimeException {
    final int status;

    ApiError(int status, String message) {
        super(message);
        this.status = status;
    }
}
