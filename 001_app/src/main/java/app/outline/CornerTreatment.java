package app.outline;

/** How a corner is drawn; RoundCornerTreatment rounds it. */
class CornerTreatment {
}
