-- The app's local database, applied when a database is created (SQLitePluginInternal).
CREATE TABLE subjects (id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE chapters (id INTEGER PRIMARY KEY, name TEXT, seo_title TEXT, position INTEGER, image TEXT,
  subject_id INTEGER, active INTEGER, downloaded INTEGER DEFAULT 0, file_url TEXT, previous_paper_file_url TEXT,
  show_quickpoint INTEGER, quickpoint_version INTEGER, quickpoint_file_url TEXT, show_video_solutions INTEGER,
  is_quickpoint_synced INTEGER DEFAULT 0);
CREATE TABLE checkpoints (id INTEGER PRIMARY KEY, name TEXT, position INTEGER, synopses_id INTEGER, parent_id INTEGER,
  chapter_id INTEGER, total_question_count INTEGER, file_url TEXT);
CREATE TABLE questions (id INTEGER PRIMARY KEY, question_text TEXT, hint TEXT, image_widths TEXT,
  image_option_1 TEXT, image_option_2 TEXT, image_option_3 TEXT, image_option_4 TEXT,
  option_1 TEXT, option_2 TEXT, option_3 TEXT, option_4 TEXT, level INTEGER, complexity TEXT,
  solution_text TEXT, solution_supporting_picture TEXT, supporting_picture TEXT, hint_supporting_picture TEXT,
  subject_id INTEGER, video_solution_uri TEXT, comprehension_question_id INTEGER, response_count TEXT,
  available_offline INTEGER DEFAULT 1, answers TEXT, rich_answer TEXT, notes TEXT);
CREATE TABLE question_checkpoint_mappings (id INTEGER PRIMARY KEY, question_id INTEGER, checkpoint_id INTEGER, position INTEGER);
CREATE TABLE comprehension_questions (id INTEGER PRIMARY KEY, comprehension_text TEXT, subject_id INTEGER,
  supporting_picture TEXT, supporting_picture_size INTEGER);
CREATE TABLE quickpoints (id INTEGER PRIMARY KEY, title TEXT, text TEXT, supporting_text TEXT, supporting_picture TEXT,
  configuration TEXT, position INTEGER, chapter_id INTEGER);
CREATE TABLE quickpoint_tag_mapping (id INTEGER PRIMARY KEY, quickpoint_id INTEGER, quickpoint_tag_id INTEGER, chapter_id INTEGER);
CREATE TABLE test_types (id INTEGER PRIMARY KEY, subject_list TEXT, shuffle_questions INTEGER);
CREATE TABLE tests (id INTEGER PRIMARY KEY, test_type_id INTEGER, is_module INTEGER);
CREATE TABLE tests_questions (id INTEGER PRIMARY KEY, test_id INTEGER, question_id INTEGER, question_type INTEGER,
  section TEXT, position INTEGER);
CREATE TABLE session_items (id TEXT PRIMARY KEY, object_id INTEGER, object_type INTEGER, status INTEGER,
  session_type INTEGER, group_id TEXT, complexity TEXT, sub_object_ids TEXT, device_type INTEGER, created_at TEXT,
  synced INTEGER DEFAULT 0);
CREATE TABLE online_question_responses (id INTEGER PRIMARY KEY AUTOINCREMENT, session_item_id TEXT, question_id INTEGER,
  position INTEGER, result INTEGER, duration INTEGER, response INTEGER, solution_request_time INTEGER,
  hint_request_time INTEGER, verified INTEGER, verified_at TEXT, version INTEGER, question_type INTEGER,
  rich_response TEXT, is_synced INTEGER DEFAULT 0, UNIQUE (session_item_id, question_id));
CREATE TABLE question_visits (id INTEGER PRIMARY KEY AUTOINCREMENT, session_item_id TEXT, question_id INTEGER,
  response INTEGER, rich_response TEXT, result INTEGER, start_time TEXT, end_time TEXT, duration INTEGER);
