package app.outline;

/** A rounded corner. */
class RoundCornerTreatment extends CornerTreatment {
}
