package log

/**
 * What a dialog queue hands the sink it creates ([app.log.Sink2.register]): the queued task
 * itself, the dialog's provider.
 */
interface CountryProvider
