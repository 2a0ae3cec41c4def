// Stand-in for the core library's Ellipsoid type, which is not here: a working replacement
// with the members that this library calls.
package agi.foundation.geometry.shapes;

import agi.foundation.coordinates.Cartesian;
import agi.foundation.coordinates.Cartographic;
import agi.foundation.coordinates.UnitCartesian;

/**
 * A triaxial ellipsoid centred at the origin, with its semiaxes along the x, y and z axes.
 * Geodetic longitude and latitude give the direction of the outward surface normal, and height is
 * measured along that normal, so the same definitions serve oblate and triaxial shapes.
 */
public class Ellipsoid {
    private final Cartesian m_semiaxisLengths;
    // Squares of the semiaxes, in x, y, z order.
    private final double[] m_squares;
    private final double m_semimajorAxisLength;

    /**
     * Initializes an ellipsoid from its three semiaxis lengths.
     *
     * @param a The semiaxis length along the x-axis, in meters.
     * @param b The semiaxis length along the y-axis, in meters.
     * @param c The semiaxis length along the z-axis, in meters.
     */
    public Ellipsoid(double a, double b, double c) {
        m_semiaxisLengths = new Cartesian(a, b, c);
        m_squares = new double[] { a * a, b * b, c * c };
        m_semimajorAxisLength = Math.max(a, Math.max(b, c));
    }

    /**
     * Gets the semiaxis lengths along the x, y and z axes, in meters.
     */
    public Cartesian getSemiaxisLengths() {
        return m_semiaxisLengths;
    }

    /**
     * Gets the largest of the three semiaxis lengths, in meters.
     */
    public double getSemimajorAxisLength() {
        return m_semimajorAxisLength;
    }

    /**
     * Gets the distance from the surface, in meters, within which a point counts as on it:
     * 1e-10 times the largest semiaxis, about 0.64 mm for an Earth-sized shape.
     */
    public double getSurfaceTolerance() {
        return 1e-10 * m_semimajorAxisLength;
    }

    /**
     * Gets the outward surface normal at a geodetic longitude and latitude:
     * (cos lat cos lon, cos lat sin lon, sin lat).
     *
     * @param longitude The longitude, in radians.
     * @param latitude The geodetic latitude, in radians.
     * @return The unit normal.
     */
    public static UnitCartesian surfaceNormal(double longitude, double latitude) {
        double cosLatitude = Math.cos(latitude);
        return new Cartesian(cosLatitude * Math.cos(longitude),
                cosLatitude * Math.sin(longitude),
                Math.sin(latitude)).normalize();
    }

    /**
     * Gets the outward surface normal at the longitude and latitude of a position; its height is
     * ignored.
     *
     * @param position The position.
     * @return The unit normal.
     */
    public static UnitCartesian surfaceNormal(Cartographic position) {
        return surfaceNormal(position.getLongitude(), position.getLatitude());
    }

    /**
     * Gets the unit outward normal at a point on the surface, the direction of
     * (x/a^2, y/b^2, z/c^2). For a point off the surface this is the normal of the scaled copy
     * of the shape through that point.
     *
     * @param surfacePoint The point on the surface.
     * @return The unit normal.
     */
    public UnitCartesian surfaceNormalMotion(Cartesian surfacePoint) {
        return new Cartesian(surfacePoint.getX() / m_squares[0],
                surfacePoint.getY() / m_squares[1],
                surfacePoint.getZ() / m_squares[2]).normalize();
    }

    /**
     * Converts a geodetic position to rectangular coordinates.
     *
     * @param position The longitude, latitude and height above this shape.
     * @return The same position as rectangular coordinates, in meters.
     */
    public Cartesian cartographicToCartesian(Cartographic position) {
        Cartesian n = Cartesian.toCartesian(surfaceNormal(position));
        // The surface point whose normal is n lies along (a^2 n_x, b^2 n_y, c^2 n_z).
        double px = m_squares[0] * n.getX();
        double py = m_squares[1] * n.getY();
        double pz = m_squares[2] * n.getZ();
        double scale = Math.sqrt(px * n.getX() + py * n.getY() + pz * n.getZ());
        double height = position.getHeight();
        return new Cartesian(px / scale + height * n.getX(),
                py / scale + height * n.getY(),
                pz / scale + height * n.getZ());
    }

    /**
     * Converts rectangular coordinates to a geodetic position: the longitude and latitude of the
     * normal at the point's surface projection, and the signed distance along that normal.
     *
     * @param position The position, in meters.
     * @return The longitude, latitude and height above this shape.
     */
    public Cartographic cartesianToCartographic(Cartesian position) {
        Cartesian foot = surfaceProjection(position);
        Cartesian n = Cartesian.toCartesian(surfaceNormalMotion(foot));
        double height = Cartesian.subtract(position, foot).dot(n);
        double longitude = Math.atan2(n.getY(), n.getX());
        double latitude = Math.atan2(n.getZ(), Math.hypot(n.getX(), n.getY()));
        return new Cartographic(longitude, latitude, height);
    }

    /**
     * Gets the point on the surface nearest a position, from which the position lies along the
     * surface normal.
     *
     * @param position The position, in meters.
     * @return The point on the surface.
     */
    public Cartesian surfaceProjection(Cartesian position) {
        double[] q = { position.getX(), position.getY(), position.getZ() };
        double[] s = m_squares;

        // The foot point is p_i = q_i s_i / (s_i + lambda), where lambda is the root of
        // f(lambda) = sum p_i^2 / s_i - 1. f is convex and decreasing above -s_min, so the
        // unknown is mu = lambda + s_min > 0, which keeps precision near that bound.
        int shortest = 0;
        for (int i = 1; i < 3; i++) {
            if (s[i] <= s[shortest]) {
                shortest = i;
            }
        }
        double[] shifted = new double[3];
        for (int i = 0; i < 3; i++) {
            shifted[i] = s[i] - s[shortest];
        }

        // Start from the radial projection r = q / k: lambda = (k - 1) / |r_i / s_i|^2.
        double k2 = 0.0;
        double w = 0.0;
        for (int i = 0; i < 3; i++) {
            k2 += q[i] * q[i] / s[i];
            w += q[i] * q[i] / (s[i] * s[i]);
        }
        double mu = (Math.sqrt(k2) - 1.0) * k2 / w + s[shortest];
        if (!(mu > 0.0)) {
            mu = 0.5 * s[shortest];
        }

        // Newton's method; past the first step the iterates rise monotonically to the root.
        for (int iteration = 0; iteration < 100; iteration++) {
            double f = -1.0;
            double slope = 0.0;
            for (int i = 0; i < 3; i++) {
                double d = shifted[i] + mu;
                double p = q[i] * s[i] / d;
                double term = p * p / s[i];
                f += term;
                slope -= 2.0 * term / d;
            }
            double next = mu - f / slope;
            if (!(next > 0.0)) {
                // Stepped out of the range: halve the way to the bound instead.
                next = 0.5 * mu;
            }
            double step = Math.abs(next - mu);
            mu = next;
            if (step <= 1e-15 * mu) {
                break;
            }
        }

        return new Cartesian(q[0] * s[0] / (shifted[0] + mu),
                q[1] * s[1] / (shifted[1] + mu),
                q[2] * s[2] / (shifted[2] + mu));
    }

    /**
     * Gets the point on the surface at a position's longitude and latitude; its height is
     * ignored.
     *
     * @param position The position.
     * @return The point on the surface, in meters.
     */
    public Cartesian surfaceProjection(Cartographic position) {
        return cartographicToCartesian(
                new Cartographic(position.getLongitude(), position.getLatitude(), 0.0));
    }

    /**
     * Gets the point where the ray from the centre through a position meets the surface.
     *
     * @param position The position, in meters; not the centre.
     * @return The point on the surface.
     */
    public Cartesian radialProjection(Cartesian position) {
        double x = position.getX();
        double y = position.getY();
        double z = position.getZ();
        double scale = Math.sqrt(x * x / m_squares[0] + y * y / m_squares[1] + z * z / m_squares[2]);
        return new Cartesian(x / scale, y / scale, z / scale);
    }

    /**
     * Gets whether a position's height is within {@link #getSurfaceTolerance()} of zero.
     *
     * @param position The position, in meters.
     * @return Whether the position is on the surface.
     */
    public boolean isAtSurface(Cartesian position) {
        return Math.abs(cartesianToCartographic(position).getHeight()) <= getSurfaceTolerance();
    }

    /**
     * Finds where the whole line {@code origin + t direction} meets the surface.
     *
     * @param origin The point on the line from which distances are measured, in meters.
     * @param direction The direction of the line.
     * @return The signed distances t, ascending: none, or two (equal when the line is tangent).
     */
    public double[] intersections(Cartesian origin, UnitCartesian direction) {
        double[] o = { origin.getX(), origin.getY(), origin.getZ() };
        Cartesian d = Cartesian.toCartesian(direction);
        double[] u = { d.getX(), d.getY(), d.getZ() };

        // Solve a t^2 + 2 b t + c = 0.
        double a = 0.0;
        double b = 0.0;
        double c = -1.0;
        for (int i = 0; i < 3; i++) {
            a += u[i] * u[i] / m_squares[i];
            b += o[i] * u[i] / m_squares[i];
            c += o[i] * o[i] / m_squares[i];
        }
        double discriminant = b * b - a * c;
        if (!(discriminant >= 0.0)) {
            return new double[0];
        }
        if (discriminant == 0.0) {
            double t = -b / a;
            return new double[] { t, t };
        }

        // Take the root whose terms add, and get the other from the product of the roots.
        double m = -(b + Math.copySign(Math.sqrt(discriminant), b));
        double t1 = m / a;
        double t2 = c / m;
        return t1 <= t2 ? new double[] { t1, t2 } : new double[] { t2, t1 };
    }

    /**
     * Finds the point of least geodetic height on a ray.
     *
     * @param origin The start of the ray.
     * @param direction The direction of the ray.
     * @return The lowest point at or beyond the origin; the origin itself when the ray does not
     *         descend.
     */
    public Cartographic grazingAltitudeLocation(Cartographic origin, UnitCartesian direction) {
        // Height changes along the line at the rate direction . n, with n the normal at the foot
        // point. Height is convex along a line, so that rate only increases.
        if (direction.dot(Cartesian.toCartesian(surfaceNormal(origin))) >= 0.0) {
            return origin;
        }
        Cartesian start = cartographicToCartesian(origin);

        // Bracket the minimum, from twice the t nearest the centre in scaled terms.
        Cartesian d = Cartesian.toCartesian(direction);
        double[] o = { start.getX(), start.getY(), start.getZ() };
        double[] u = { d.getX(), d.getY(), d.getZ() };
        double a = 0.0;
        double b = 0.0;
        for (int i = 0; i < 3; i++) {
            a += u[i] * u[i] / m_squares[i];
            b += o[i] * u[i] / m_squares[i];
        }
        double low = 0.0;
        double high = Math.max(-2.0 * b / a, 1.0);
        for (int iteration = 0; iteration < 200; iteration++) {
            Cartesian point = Cartesian.add(start, UnitCartesian.multiply(high, direction));
            if (direction.dot(Cartesian.toCartesian(surfaceNormalMotion(surfaceProjection(point)))) >= 0.0) {
                break;
            }
            low = high;
            high *= 2.0;
        }

        // Bisect on the sign of the rate, which stays precise where the height is flat.
        for (int iteration = 0; iteration < 200 && high - low > 1e-12 * high; iteration++) {
            double t = 0.5 * (low + high);
            Cartesian point = Cartesian.add(start, UnitCartesian.multiply(t, direction));
            if (direction.dot(Cartesian.toCartesian(surfaceNormalMotion(surfaceProjection(point)))) >= 0.0) {
                high = t;
            } else {
                low = t;
            }
        }
        double t = 0.5 * (low + high);
        return cartesianToCartographic(Cartesian.add(start, UnitCartesian.multiply(t, direction)));
    }

    /**
     * Finds the two points where lines from a point outside touch the surface, within the plane
     * through the centre that contains the point and the direction. When the direction lies along
     * the point's position vector, any plane containing that vector is used.
     *
     * @param point The point outside the shape, in meters.
     * @param direction A direction that, with the point's position vector, fixes the plane.
     * @return The two points of tangency; for a point not outside, its surface projection twice.
     */
    public Cartesian[] grazingAngleLocations(Cartesian point, UnitCartesian direction) {
        double scaled = point.getX() * point.getX() / m_squares[0]
                + point.getY() * point.getY() / m_squares[1]
                + point.getZ() * point.getZ() / m_squares[2];
        if (!(scaled > 1.0)) {
            Cartesian foot = surfaceProjection(point);
            return new Cartesian[] { foot, foot };
        }

        // Basis of the plane: u along the point, w the rest of the direction.
        double[] rho = new double[1];
        UnitCartesian uUnit = point.normalize(rho);
        Cartesian u = Cartesian.toCartesian(uUnit);
        Cartesian d = Cartesian.toCartesian(direction);
        Cartesian rest = Cartesian.subtract(d, UnitCartesian.multiply(uUnit.dot(d), uUnit));
        if (rest.getMagnitude() < 1e-12) {
            // Use the axis least aligned with u.
            double ax = Math.abs(u.getX());
            double ay = Math.abs(u.getY());
            double az = Math.abs(u.getZ());
            Cartesian axis = ax <= ay && ax <= az ? new Cartesian(1.0, 0.0, 0.0)
                    : ay <= az ? new Cartesian(0.0, 1.0, 0.0) : new Cartesian(0.0, 0.0, 1.0);
            rest = u.cross(axis);
        }
        Cartesian w = Cartesian.toCartesian(rest.normalize());

        // The conic in the plane: E alpha^2 + 2 F alpha beta + G beta^2 = 1 at alpha u + beta w.
        double[] uu = { u.getX(), u.getY(), u.getZ() };
        double[] ww = { w.getX(), w.getY(), w.getZ() };
        double e = 0.0;
        double f = 0.0;
        double g = 0.0;
        for (int i = 0; i < 3; i++) {
            e += uu[i] * uu[i] / m_squares[i];
            f += uu[i] * ww[i] / m_squares[i];
            g += ww[i] * ww[i] / m_squares[i];
        }

        // The polar line of the point, rho (E alpha + F beta) = 1, runs from (1 / (rho E), 0)
        // along (F, -E); it meets the conic at parameter +-s.
        double alpha0 = 1.0 / (rho[0] * e);
        double s = Math.sqrt((1.0 - 1.0 / scaled) / (e * (e * g - f * f)));
        Cartesian[] result = new Cartesian[2];
        for (int j = 0; j < 2; j++) {
            double sj = j == 0 ? s : -s;
            double alpha = alpha0 + sj * f;
            double beta = -sj * e;
            result[j] = Cartesian.add(new Cartesian(alpha * uu[0], alpha * uu[1], alpha * uu[2]),
                    new Cartesian(beta * ww[0], beta * ww[1], beta * ww[2]));
        }
        return result;
    }
}
