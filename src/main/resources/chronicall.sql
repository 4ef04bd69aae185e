-- The tables of the chronicall database that the server reads and validates.
-- SystemValidator adds c_call.system_id, c_call.caller_id and c_event.tag itself.
CREATE TABLE IF NOT EXISTS c_call (
	call_id bigserial PRIMARY KEY,
	start_time timestamp without time zone
);

CREATE TABLE IF NOT EXISTS c_event (
	event_id bigserial PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS c_conference (
	conference_id bigserial PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS c_participant (
	participant_id bigserial PRIMARY KEY
);

CREATE TABLE IF NOT EXISTS c_trunk (
	trunk_id bigserial PRIMARY KEY
);
