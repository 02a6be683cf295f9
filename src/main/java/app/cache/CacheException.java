/*
 * Checked exception that keeps a detail string, which getDetail returns.
 */
package app.cache;

public final class CacheException extends Exception {
    private final String detail;

    public CacheException(String detail, int n) {
        this.detail = detail;
    }

    public final String getDetail() {
        return this.detail;
    }
}
